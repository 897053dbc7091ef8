package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.internal.navigator.NavigatorContentService;

/**
 * Stand-in for the host's Project Explorer view: it adapts to its navigator content service.
 */
public class IViewPart implements IAdaptable {
	private final NavigatorContentService contentService = new NavigatorContentService();

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(contentService) ? adapter.cast(contentService) : null;
	}
}
