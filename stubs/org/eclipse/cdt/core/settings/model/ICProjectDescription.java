package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's (CDT's) project description, with one build configuration.
 */
public class ICProjectDescription {
	private final IProject project;

	public ICProjectDescription(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public ICConfigurationDescription getActiveConfiguration() {
		return new ICConfigurationDescription(this);
	}
}
