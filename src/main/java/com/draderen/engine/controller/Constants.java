package com.draderen.engine.controller;

/**
 * Server domains and build switches. The domain comes from the system property "draderen.host"
 * ("draderen.com" when unset), so a test or a local run can point the SDK at another server.
 */
public class Constants {

	public static final String HOST_ADDRESS = System.getProperty("draderen.host", "draderen.com");

	public static final String TEST_ADDRESS = System.getProperty("draderen.host", "draderen.com");

	/**
	 * Set by NetworkClientOkHttp once the primary host has failed; from then on the B host is used.
	 */
	public static boolean USE_B_HOST = false;

	/**
	 * SDK debug build: adds testing=1 to every request and starts DraderenService.
	 */
	public static boolean DEBUG = false;
}
