package org.eclipse.ui.browser;

/**
 * Stand-in for the host's browser support: the browsers it creates print the URL they open.
 */
public class IWorkbenchBrowserSupport {
	public static final int LOCATION_BAR = 1 << 1;
	public static final int NAVIGATION_BAR = 1 << 2;

	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return new IWebBrowser();
	}
}
