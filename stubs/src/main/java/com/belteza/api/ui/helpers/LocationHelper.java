package com.belteza.api.ui.helpers;

import com.belteza.api.Api;
import com.belteza.api.rendering.RenderSettings;

import gov.nasa.worldwind.geom.Vec4;

/**
 * Stand-in for the host program's view locations.
 */
public class LocationHelper {

	/**
	 * Returns the point the view looks at, the centre of the last alignView
	 */
	public static Vec4 getCenterPositionAsVector() {
		return RenderSettings.camera.centre;
	}

	/**
	 * Whether a point lies within 10 km of the globe's surface
	 */
	public static boolean isOnGlobe(Vec4 point) {
		return Math.abs(Api.getWorldWindow().getModel().getGlobe().computePositionFromPoint(point).getElevation()) < 10000;
	}
}
