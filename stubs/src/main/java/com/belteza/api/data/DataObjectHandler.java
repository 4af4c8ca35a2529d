package com.belteza.api.data;

import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the host program's data tool: it imports files into data objects and keeps them
 * with their service registrations.
 */
public abstract class DataObjectHandler implements DataObjectHandlerInterface {
	protected final BundleContext context;
	/** Filled by the loader threads while the render thread reads it */
	protected final Map<DataObject, ServiceRegistration<?>> objects = new ConcurrentHashMap<DataObject, ServiceRegistration<?>>();
	protected boolean requiresFile;
	protected String name;
	protected String englishName;
	protected ImageIcon icon;
	protected FileFilter fileFilter;
	protected BeltezaFileChooser fileChooser;

	public DataObjectHandler(BundleContext context) {
		this.context = context;
	}

	/**
	 * The host offers the tool in its import menu from here on; the stand-in has no menu.
	 */
	public void open() {
	}

	/**
	 * Unloads every object the tool still holds
	 */
	public void close() {
		for (DataObject object : objects.keySet()) {
			unload(object);
		}
	}

	protected void setLoading(boolean loading) {
		LayoutHelper.setProcessing(loading, englishName);
	}

	public void unload(DataObject object) {
		ServiceRegistration<?> registration = objects.remove(object);
		if (registration != null) {
			registration.unregister();
		}
	}

	protected abstract void loadData(File[] files, Vec4 selectedPosition);

	/**
	 * The host's import step: a tool that needs files gets the ones chosen in its file chooser
	 */
	public void importData(Vec4 selectedPosition) {
		if (requiresFile && fileChooser.showOpenDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			loadData(fileChooser.getSelectedFiles(), selectedPosition);
		}
	}
}
