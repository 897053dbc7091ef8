package org.eclipse.cdt.core.model;

import java.net.URI;

/**
 * Stand-in for the host's (CDT's) C element: a source file of a C project.
 */
public interface ICElement {
	URI getLocationURI();

	ICProject getCProject();
}
