package com.belteza.api.ui.view;

/**
 * Stand-in for the host program's view mode: first-person view and field of view in degrees.
 */
public class ViewTracker {
	private static boolean fpv;
	private static double fov = 45;

	public static boolean isFPV() {
		return fpv;
	}

	public static void setFPV(boolean fpv) {
		ViewTracker.fpv = fpv;
	}

	public static double getFOV() {
		return fov;
	}

	public static void setFOV(double fov) {
		ViewTracker.fov = fov;
	}
}
