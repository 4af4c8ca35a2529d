package com.belteza.api;

import java.util.prefs.Preferences;

/**
 * Stand-in for the host program's system settings: its edition check and its saved settings.
 */
public class SystemSettings {

	/**
	 * The host's edition check. The stand-in is never a professional install.
	 */
	public static boolean isProfessional() {
		return false;
	}

	/**
	 * Returns a saved setting, kept across runs in a preferences node for the class, or null when
	 * it was never set
	 */
	public static String getAttribute(Class<?> owner, String key) {
		return node(owner).get(key, null);
	}

	public static void setAttribute(Class<?> owner, String key, String value) {
		node(owner).put(key, value);
	}

	private static Preferences node(Class<?> owner) {
		return Preferences.userRoot().node(owner.getName().replace('.', '/'));
	}
}
