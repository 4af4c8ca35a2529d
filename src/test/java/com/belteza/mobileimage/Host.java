package com.belteza.mobileimage;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Plays the host program for the tests and the start example: a running OSGi framework, whose
 * bundle context the extension is started with.
 */
final class Host {
	static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		return framework;
	}
}
