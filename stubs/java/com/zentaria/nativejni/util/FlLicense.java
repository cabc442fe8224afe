package com.zentaria.nativejni.util;

import com.zentaria.util.license.LicenseType;

/**
 * STAND-IN for the product's licence client, which checks features out of a licence server that
 * cannot be had here. Like a server that always refuses: no runtime mode, no feature, no key.
 */
public class FlLicense {

	private static final FlLicense instance = new FlLicense();

	public static FlLicense getInstance() {
		return instance;
	}

	public boolean isInRuntimeMode() {
		return false;
	}

	public boolean hasFeature(LicenseType feature) {
		return false;
	}

	public String getRuntimeCadReaderKey() {
		return null;
	}
}
