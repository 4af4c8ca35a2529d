package com.belteza.api.rendering;

import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.view.ViewTracker;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.gl2.GLUgl2;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host program's renderer: its camera, its layers, its 3D view's listeners and
 * its frame.
 */
public class RenderSettings {

	/**
	 * A camera of the host's view
	 */
	public static class Camera {
		public Vec4 eye;
		public Vec4 up;
		/** The point the camera looks at */
		public Vec4 centre = Vec4.ZERO;

		Camera(Vec4 eye, Vec4 up) {
			this.eye = eye;
			this.up = up;
		}
	}

	public static final Camera camera = new Camera(new Vec4(0, 0, 2e7), Vec4.UNIT_Y);
	public static final Camera lightCamera = new Camera(new Vec4(0, 0, 2e7), Vec4.UNIT_Y);

	private static final List<BeltezaRenderLayer> layers = new CopyOnWriteArrayList<BeltezaRenderLayer>();
	private static final GLUgl2 glu = new GLUgl2();
	private static boolean lockPosition;

	/**
	 * Moves the camera, unless its position is locked
	 */
	public static void alignView(Vec4 eye, Vec4 centre, Vec4 up) {
		if (!lockPosition) {
			camera.eye = eye;
			camera.centre = centre;
			camera.up = up;
		}
	}

	public static void setLockPosition(boolean lock) {
		lockPosition = lock;
	}

	public static void addRenderLayer(BeltezaRenderLayer layer) {
		layers.add(layer);
	}

	/**
	 * The key and mouse listeners go on the host's 3D view, the main frame's content pane
	 */
	public static void addKeyListener(KeyListener listener) {
		LayoutHelper.getMainFrame().getContentPane().addKeyListener(listener);
	}

	public static void addMouseListener(MouseListener listener) {
		LayoutHelper.getMainFrame().getContentPane().addMouseListener(listener);
	}

	public static void addMouseWheelListener(MouseWheelListener listener) {
		LayoutHelper.getMainFrame().getContentPane().addMouseWheelListener(listener);
	}

	public static boolean isVisible(Vec4 point, double radius) {
		return true;
	}

	public static float getLineWidth(float width) {
		return width;
	}

	/**
	 * The host's frame: looks from the camera's eye toward the view centre with ViewTracker's field
	 * of view, then renders every layer relative to the eye
	 */
	public static void render(GL2 gl, boolean picking) {
		int[] viewport = new int[4];
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL.GL_DEPTH_TEST);

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluPerspective(ViewTracker.getFOV(), (double) viewport[2] / viewport[3], 0.1, 1e7);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		Vec4 forward = camera.centre.subtract3(camera.eye);
		glu.gluLookAt(0, 0, 0, forward.x, forward.y, forward.z, camera.up.x, camera.up.y, camera.up.z);

		for (BeltezaRenderLayer layer : layers) {
			layer.render(gl, camera.eye, picking);
		}
	}
}
