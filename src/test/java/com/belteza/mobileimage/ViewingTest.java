/*
 * Renders imported panoramas offscreen and checks how the tool draws, picks and enters them. A
 * 12-row track is imported once, and a 200 × 200 GL2 context is made current on the test thread.
 * Each test moves the shared camera with lookAt, calls BeltezaPickUtil.pick and
 * RenderSettings.render, and sends mouse and key events to the main frame's content pane. Results
 * are read from the camera, ViewTracker and the pixels of the last frame. Before each test, Escape
 * and a reset of the lock, first-person view and FOV 45 undo any panorama a previous test entered.
 */
package com.belteza.mobileimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.Api;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.view.ViewTracker;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

class ViewingTest {
	/**
	 * Width and height of the offscreen frame in pixels; the centre pixel is at 100, 100.
	 */
	static final int SIZE = 200;
	static GL2 gl;
	static List<Panorama> panoramas;
	/**
	 * Mouse and key events go to this pane, which is where the tool's listeners are found.
	 */
	static Component view = LayoutHelper.getMainFrame().getContentPane();
	static Globe globe;

	/**
	 * Static, so the folder outlives the BeforeAll that writes pano.png into it.
	 */
	@TempDir
	static File folder;

	@BeforeAll
	static void importTrack() throws Exception {
		BundleContext context = Host.startFramework().getBundleContext();
		MobileImageTool tool = new MobileImageTool(context);
		// Called after the tool is built, so the tool is created before the host reports that it
		// has started.
		Api.started();
		globe = Api.getWorldWindow().getModel().getGlobe();

		Host.image(folder, "pano.png", Color.RED);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// The panoramas are spaced 0.0001° of longitude apart: 111320 m × 0.0001 × cos 51° ≈ 7
			// m.
			rows.add("pano.png " + (4.0 + i * 0.0001) + " 51.0 0 0 0 0 0");
		}
		panoramas = Host.importCsv(tool, context, Host.csv(folder, rows.toArray(new String[0])),
				Host.answer(false, 0, false)).getPanoramas();

		GLProfile profile = GLProfile.get(GLProfile.GL2);
		GLCapabilities capabilities = new GLCapabilities(profile);
		capabilities.setOnscreen(false);
		// Depth bits are requested so the depth buffer works when the globe, track and spheres are
		// drawn together.
		capabilities.setDepthBits(24);
		GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null,
				capabilities, null, SIZE, SIZE);
		// The first display creates the drawable's context; making it current keeps later GL calls
		// on this thread valid.
		drawable.display();
		drawable.getContext().makeCurrent();
		gl = drawable.getGL().getGL2();
	}

	@BeforeEach
	void leaveAnyPanorama() {
		// Leaves any panorama a previous test entered before the view settings are reset.
		key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		RenderSettings.setLockPosition(false);
		ViewTracker.setFPV(false);
		ViewTracker.setFOV(45);
	}

	/** Looks straight down at a panorama from a height above it, north up */
	static void lookAt(Panorama panorama, double height) {
		// Adding the height to the elevation raises the eye straight up along the globe's normal
		// at the panorama.
		Position position = globe.computePositionFromPoint(panorama.getLocation());
		Vec4 eye = globe.computePointFromPosition(position.latitude, position.longitude, position.elevation + height);
		RenderSettings.alignView(eye, panorama.getLocation(),
				globe.computeNorthPointingTangentAtLocation(position.latitude, position.longitude));
	}

	static void enter(Panorama panorama) {
		lookAt(panorama, 30);
		// Picking first makes the panorama under the centre pixel the picked object that the
		// double-click enters.
		BeltezaPickUtil.pick(gl, SIZE / 2, SIZE / 2);
		// A click count of 2 makes this a double-click at the centre.
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, SIZE / 2, SIZE / 2, 2, false));
		RenderSettings.render(gl, false);
	}

	/** Releases a key on the 3D view, as its focus owner gets it */
	static void key(int code, char character) {
		// Listeners are called directly, so the key is handled whether or not the pane has focus.
		KeyEvent event = new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, code, character);
		for (KeyListener listener : view.getKeyListeners()) {
			listener.keyReleased(event);
		}
	}

	/** Turns the wheel and tells whether the tool took the event */
	static boolean wheel(double rotation) {
		// The rotation is passed both as whole wheel units and as the precise rotation.
		MouseWheelEvent event = new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, SIZE / 2, SIZE / 2, 0, 0, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, (int) rotation, rotation);
		view.dispatchEvent(event);
		return event.isConsumed();
	}

	/** The colours of the last frame, as {red, green, blue} from the top left */
	static int[][] pixels() {
		ByteBuffer buffer = Buffers.newDirectByteBuffer(SIZE * SIZE * 4);
		gl.glReadPixels(0, 0, SIZE, SIZE, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buffer);
		int[][] pixels = new int[SIZE * SIZE][];
		for (int i = 0; i < pixels.length; i++) {
			// glReadPixels fills rows from the bottom, so the row is flipped. For example, i = 0
			// reads row 199, at byte 199 × 200 × 4 = 159200.
			int row = SIZE - 1 - i / SIZE;
			int at = (row * SIZE + i % SIZE) * 4;
			// Bytes are signed, so & 0xff gives channel values from 0 to 255.
			pixels[i] = new int[] { buffer.get(at) & 0xff, buffer.get(at + 1) & 0xff, buffer.get(at + 2) & 0xff };
		}
		return pixels;
	}

	static void assertCameraAt(Vec4 expected) {
		assertTrue(RenderSettings.camera.eye.distanceTo3(expected) < 1e-6);
	}

	@Test
	void drawsTheTrackAndWireSpheresWithThePickedOneOrange() {
		lookAt(panoramas.get(5), 60);
		BeltezaPickUtil.pick(gl, SIZE / 2, SIZE / 2);
		RenderSettings.render(gl, false);

		int track = 0, wire = 0, picked = 0;
		for (int[] pixel : pixels()) {
			// Pure green counts as track, other green-dominant pixels as sphere wire, and red over
			// green over blue as the orange picked sphere.
			if (pixel[0] == 0 && pixel[1] == 255 && pixel[2] == 0) {
				track++;
			} else if (pixel[1] > pixel[0] && pixel[1] > pixel[2]) {
				wire++;
			} else if (pixel[0] > pixel[1] && pixel[1] > pixel[2]) {
				picked++;
			}
		}
		assertTrue(track > 100 && wire > 0 && picked > 0, track + " " + wire + " " + picked);
	}

	@Test
	void pickColourSelectsItsPanorama() {
		lookAt(panoramas.get(3), 30);
		BeltezaPickUtil.pick(gl, SIZE / 2, SIZE / 2);
		assertSame(panoramas.get(3), BeltezaPickUtil.getPickedObject());

		lookAt(panoramas.get(7), 30);
		BeltezaPickUtil.pick(gl, SIZE / 2, SIZE / 2);
		assertSame(panoramas.get(7), BeltezaPickUtil.getPickedObject());
		// Pixel 2, 2 lies far from every panorama, so nothing is picked.
		BeltezaPickUtil.pick(gl, 2, 2);
		assertNull(BeltezaPickUtil.getPickedObject());
	}

	@Test
	void doubleClickEntersThePickedPanoramaFacingNorthAndLocksTheCamera() {
		Panorama panorama = panoramas.get(2);
		enter(panorama);

		assertCameraAt(panorama.getLocation());
		assertTrue(ViewTracker.isFPV());
		Position here = globe.computePositionFromPoint(panorama.getLocation());
		Position ahead = globe.computePositionFromPoint(RenderSettings.camera.centre);
		// The look point lies north of the panorama at the same longitude, as a larger latitude
		// with an equal longitude shows.
		assertTrue(ahead.latitude.degrees > here.latitude.degrees);
		assertEquals(here.longitude.degrees, ahead.longitude.degrees, 1e-9);

		lookAt(panoramas.get(6), 30);
		// The camera is locked, so lookAt does not move the eye off the entered panorama.
		assertCameraAt(panorama.getLocation());
	}

	@Test
	void imageIsDrawnInsideThePanoramaOnceLoaded() throws Exception {
		enter(panoramas.get(1));
		int[] centre = null;
		// Polls up to 200 frames 25 ms apart, about 5 s, until the centre turns red, which is when
		// the image is drawn.
		for (int i = 0; i < 200; i++) {
			RenderSettings.render(gl, false);
			centre = pixels()[SIZE / 2 * SIZE + SIZE / 2];
			if (centre[0] == 255) {
				break;
			}
			Thread.sleep(25);
		}
		assertArrayEquals(new int[] { 255, 0, 0 }, centre);
	}

	@Test
	void dotAndCommaStepThroughTheTrackKeepingTheLookAndStopAtTheEnds() {
		enter(panoramas.get(0));
		// At the first panorama Comma has nothing before it, so the camera stays.
		key(KeyEvent.VK_COMMA, ',');
		assertCameraAt(panoramas.get(0).getLocation());

		Vec4 forward = RenderSettings.camera.centre.subtract3(RenderSettings.camera.eye);
		key(KeyEvent.VK_PERIOD, '.');
		assertCameraAt(panoramas.get(1).getLocation());
		// Stepping keeps the look direction: the vector from eye to centre is unchanged.
		assertTrue(RenderSettings.camera.centre.subtract3(RenderSettings.camera.eye).distanceTo3(forward) < 1e-6);
		key(KeyEvent.VK_COMMA, ',');
		assertCameraAt(panoramas.get(0).getLocation());

		key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		enter(panoramas.get(11));
		// At the last panorama Period has nothing after it.
		key(KeyEvent.VK_PERIOD, '.');
		assertCameraAt(panoramas.get(11).getLocation());
	}

	@Test
	void wheelZoomsBetweenFiveAndOneHundredTwentyOnlyInside() {
		// Outside a panorama the tool does not take the wheel, so the FOV stays 45.
		assertFalse(wheel(10));
		assertEquals(45, ViewTracker.getFOV());

		enter(panoramas.get(4));
		assertTrue(wheel(10));
		// One unit of rotation changes the FOV by one degree: 45 + 10 = 55.
		assertEquals(55, ViewTracker.getFOV());
		wheel(100);
		// 55 + 100 = 155 is held at the top limit of 120.
		assertEquals(120, ViewTracker.getFOV());
		wheel(-500);
		// 120 - 500 is held at the bottom limit of 5.
		assertEquals(5, ViewTracker.getFOV());
	}

	@Test
	void escapeRestoresTheViewKeptOnEntering() {
		lookAt(panoramas.get(6), 30);
		Vec4 eye = RenderSettings.camera.eye, centre = RenderSettings.camera.centre, up = RenderSettings.camera.up;
		enter(panoramas.get(6));
		wheel(20);

		key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
		// The eye, centre and up kept before entering come back unchanged after Escape.
		assertEquals(eye, RenderSettings.camera.eye);
		assertEquals(centre, RenderSettings.camera.centre);
		assertEquals(up, RenderSettings.camera.up);
		assertFalse(ViewTracker.isFPV());
		// The wheel raised the FOV to 65 while inside; leaving brings back 45.
		assertEquals(45, ViewTracker.getFOV());
	}

	@Test
	void movingTheEyeAwayLeavesThePanoramaAndUnlocksTheCamera() {
		enter(panoramas.get(8));
		// The eye is moved 0.2 units off the panorama, and the next render makes the tool leave
		// it.
		RenderSettings.camera.eye = panoramas.get(8).getLocation().add3(new Vec4(0.2, 0, 0));
		RenderSettings.render(gl, false);

		assertFalse(wheel(10));
		lookAt(panoramas.get(9), 30);
		// The camera is unlocked again, so lookAt can lift the eye 30 above panorama 9.
		assertTrue(RenderSettings.camera.eye.distanceTo3(panoramas.get(9).getLocation()) > 29);
	}
}
