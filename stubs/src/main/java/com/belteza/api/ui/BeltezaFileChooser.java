package com.belteza.api.ui;

import javax.swing.JFileChooser;

/**
 * Stand-in for the host program's file chooser.
 */
public class BeltezaFileChooser extends JFileChooser {

	/**
	 * The owner is the class whose last folder the host remembers; the stand-in does not.
	 */
	public BeltezaFileChooser(String path, Class<?> owner) {
		super(path);
	}
}
