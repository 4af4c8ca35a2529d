package com.belteza.api.rendering;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host program's colour picking: each pickable thing is drawn in a colour of its
 * own in the pick pass, and the colour under the cursor names the picked one.
 */
public class BeltezaPickUtil {
	private static final Map<Integer, Object> pickList = new HashMap<Integer, Object>();
	private static int nextColour = 1;
	private static Object pickedObject;

	/**
	 * Returns a colour that no other thing has in this pick pass
	 */
	public static Color getPickColour() {
		return new Color(nextColour++);
	}

	public static void addToPickList(int rgb, Object object) {
		pickList.put(rgb, object);
	}

	public static Object getPickedObject() {
		return pickedObject;
	}

	/**
	 * The host's pick step: a pick pass, then the colour read under the cursor (x, y from the top
	 * left) selects the picked object
	 */
	public static void pick(GL2 gl, int x, int y) {
		pickList.clear();
		nextColour = 1;
		gl.glDisable(GL.GL_DITHER);
		RenderSettings.render(gl, true);
		gl.glEnable(GL.GL_DITHER);

		int[] viewport = new int[4];
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		ByteBuffer pixel = Buffers.newDirectByteBuffer(4);
		gl.glReadPixels(x, viewport[3] - y - 1, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixel);
		pickedObject = pickList.get(new Color(pixel.get(0) & 0xff, pixel.get(1) & 0xff, pixel.get(2) & 0xff).getRGB());
	}
}
