package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's (CDT's) C project.
 */
public interface ICProject {
	IProject getProject();
}
