package org.eclipse.ui.navigator;

/**
 * Stand-in for the host's navigator content service type, which the Project Explorer adapts to.
 */
public interface INavigatorContentService {
}
