/*
 * Starts an Activator in a fresh OSGi framework and gives the host's started call. It then checks
 * that no data object handler service is registered. Last, it stops the activator and the
 * framework.
 */
package com.belteza.mobileimage;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.belteza.api.Api;
import com.belteza.api.data.DataObjectHandlerInterface;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

class ActivatorTest {

	@Test
	void startRegistersNoToolOnThisInstallAndStopIsSafe() throws Exception {
		Framework framework = Host.startFramework();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();

		activator.start(context);
		Api.started();
		assertNull(context.getServiceReference(DataObjectHandlerInterface.class.getName()));

		activator.stop(context);
		framework.stop();
	}
}
