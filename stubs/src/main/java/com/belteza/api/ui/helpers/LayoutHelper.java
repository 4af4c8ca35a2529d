package com.belteza.api.ui.helpers;

import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * Stand-in for the host program's main window: a frame whose content pane is the 3D view.
 */
public class LayoutHelper {
	private static JFrame mainFrame;

	public static synchronized JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame("Globe");
			mainFrame.setSize(800, 600);
		}
		return mainFrame;
	}

	public static void forceRedraw() {
		getMainFrame().repaint();
	}

	/**
	 * Shows the busy cursor while the host is processing
	 */
	public static void setProcessing(boolean processing, String message) {
		getMainFrame().setCursor(Cursor.getPredefinedCursor(processing ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
