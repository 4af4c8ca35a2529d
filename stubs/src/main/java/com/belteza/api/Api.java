package com.belteza.api;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.awt.WorldWindowGLJPanel;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host program's main API: its startup listeners and its WorldWind window.
 */
public class Api {
	private static final List<PropertyChangeListener> startupListeners = new CopyOnWriteArrayList<PropertyChangeListener>();
	private static WorldWindow worldWindow;

	public static void addStartupListener(PropertyChangeListener listener) {
		startupListeners.add(listener);
	}

	public static void removeStartupListener(PropertyChangeListener listener) {
		startupListeners.remove(listener);
	}

	/**
	 * The host's "started" call: tells every startup listener that the host has started. A
	 * listener may remove itself while it is told.
	 */
	public static void started() {
		PropertyChangeEvent evt = new PropertyChangeEvent(Api.class, "started", false, true);
		for (PropertyChangeListener listener : startupListeners) {
			listener.propertyChange(evt);
		}
	}

	/**
	 * Returns the WorldWind window, whose globe is a WGS84 Earth with no elevations and no
	 * network requests
	 */
	public static synchronized WorldWindow getWorldWindow() {
		if (worldWindow == null) {
			WorldWind.setOfflineMode(true);
			Earth earth = new Earth();
			earth.setElevationModel(new ZeroElevationModel());
			worldWindow = new WorldWindowGLJPanel();
			worldWindow.setModel(new BasicModel(earth, null));
		}
		return worldWindow;
	}
}
