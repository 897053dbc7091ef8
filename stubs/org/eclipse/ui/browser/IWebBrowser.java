package org.eclipse.ui.browser;

import java.net.URL;

/**
 * Stand-in for the host's web browser: it prints the URL that it opens.
 */
public class IWebBrowser {
	public void openURL(URL url) {
		System.out.println("Browser opened: " + url);
	}
}
