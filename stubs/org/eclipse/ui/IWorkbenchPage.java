package org.eclipse.ui;

/**
 * Stand-in for the host's workbench page: it holds the Project Explorer view alone.
 */
public class IWorkbenchPage {
	private final IViewPart projectExplorer = new IViewPart();

	public IViewPart findView(String viewId) {
		return "org.eclipse.ui.navigator.ProjectExplorer".equals(viewId) ? projectExplorer : null;
	}
}
