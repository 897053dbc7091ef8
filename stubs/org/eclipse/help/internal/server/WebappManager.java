package org.eclipse.help.internal.server;

/**
 * Stand-in for the host's help server, which is not run here: it reports a loopback address.
 */
public class WebappManager {
	public static void start(String webappName) {
	}

	public static String getHost() {
		return "127.0.0.1";
	}

	public static int getPort() {
		return 8081;
	}
}
