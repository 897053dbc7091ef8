package org.eclipse.ui;

/**
 * Stand-in for the host: the Eclipse workbench cannot run here. It hands out the one workbench.
 */
public final class PlatformUI {
	private static final IWorkbench workbench = new IWorkbench();

	public static IWorkbench getWorkbench() {
		return workbench;
	}
}
