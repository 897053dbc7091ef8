package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's workbench window: a real SWT shell with one page.
 */
public class IWorkbenchWindow {
	private final Shell shell;
	private final IWorkbenchPage page = new IWorkbenchPage();

	public IWorkbenchWindow(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public IWorkbenchPage getActivePage() {
		return page;
	}
}
