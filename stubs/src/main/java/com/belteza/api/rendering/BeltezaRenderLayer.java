package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/**
 * Stand-in for the host program's render layer: what a tool draws in each frame.
 */
public abstract class BeltezaRenderLayer {

	/**
	 * The arguments are the host's layer order and options, which the stand-in does not use.
	 */
	public BeltezaRenderLayer(int order, boolean option1, boolean option2) {
	}

	/**
	 * Draws the layer relative to the eye point; picking is true in the pick pass
	 */
	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
