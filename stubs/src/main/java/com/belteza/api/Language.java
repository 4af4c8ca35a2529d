package com.belteza.api;

import java.util.ResourceBundle;

/**
 * Stand-in for the host program's translations: reads the language file that an extension ships.
 */
public class Language {

	/**
	 * Returns the text for a key from a language file, such as Mobile.properties
	 */
	public static String getTranslatedText(String file, String key) {
		return ResourceBundle.getBundle(file).getString(key);
	}
}
