package com.belteza.mobileimage;

import com.belteza.api.Api;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObjectHandlerInterface;

import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Starts the extension as its host does: an OSGi framework, the Activator with its bundle context
 * and the host's "started" call; then reports whether the Mobile Imagery tool is loaded.
 */
public class StartExample {
	public static void main(String[] args) throws Exception {
		Framework framework = Host.startFramework();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		// The started call comes after start, in the host's order.
		Api.started();

		// A registered data object handler shows that the tool was loaded.
		boolean loaded = context.getServiceReference(DataObjectHandlerInterface.class.getName()) != null;
		System.out.println("Professional install: " + SystemSettings.isProfessional());
		System.out.println("Mobile Imagery tool loaded: " + loaded);

		activator.stop(context);
		framework.stop();
		// Waits up to 10 seconds, so main does not return while bundles are still stopping.
		framework.waitForStop(10000);
	}
}
