package com.belteza.mobileimage;

import com.belteza.api.SystemSettings;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Represents the start class for the extension
 */
public class Activator implements BundleActivator {

	/** Represent the language file to use for this extension */
	public static final String LANGUAGE_FILE_NAME = "Mobile";

	/** The MobileImageTool */
	private MobileImageTool it;

	@Override
	public void start(BundleContext context) throws Exception {
		// The tool is created only on professional installs, so on other installs it stays null.
		if (SystemSettings.isProfessional()) {
			it = new MobileImageTool(context);
			it.open();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// This check is needed because start() leaves the tool unset when the install is not
		// professional.
		if (it != null) {
			it.close();
		}
	}

}
