/*
 * Constant names of OS environment variables, here only NO_PROXY.
 */
package org.jalrenor.mc.environment;

public class EnvironmentVariableNames {
	
	public static final String NO_PROXY = "NO_PROXY";
	
}
