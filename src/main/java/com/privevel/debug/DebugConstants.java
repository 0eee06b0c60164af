package com.privevel.debug;

/**
 * This class contains constants that can condition the build of the Debug Module.
 */
public class DebugConstants {

	/**
	 * Build condition flag of the Debug Module.
	 */
	public static final boolean DEBUG = false;
}
