package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Stand-in for the host's workbench: one window, whose shell is a real SWT shell.
 */
public class IWorkbench {
	private IWorkbenchWindow window;

	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return window;
	}

	public IWorkbenchBrowserSupport getBrowserSupport() {
		return new IWorkbenchBrowserSupport();
	}

	/**
	 * Opens a new window in place of the one before, as the start does for every command.
	 */
	public IWorkbenchWindow openWorkbenchWindow() {
		if (window != null) {
			window.getShell().dispose();
		}
		Shell shell = new Shell(Display.getDefault());
		shell.setText("Workbench");
		shell.setSize(800, 600);
		shell.open();
		window = new IWorkbenchWindow(shell);
		return window;
	}
}
