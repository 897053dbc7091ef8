package org.eclipse.ui.internal.navigator;

import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Stand-in for the host's navigator content service of the Project Explorer.
 */
public class NavigatorContentService implements INavigatorContentService {
	private final CommonViewer viewer = new CommonViewer();

	public CommonViewer getViewer() {
		return viewer;
	}
}
