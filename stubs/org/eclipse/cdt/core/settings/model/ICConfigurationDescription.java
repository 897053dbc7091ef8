package org.eclipse.cdt.core.settings.model;

/**
 * Stand-in for the host's (CDT's) build configuration of a project.
 */
public class ICConfigurationDescription {
	private final ICProjectDescription projectDescription;

	public ICConfigurationDescription(ICProjectDescription projectDescription) {
		this.projectDescription = projectDescription;
	}

	public ICProjectDescription getProjectDescription() {
		return projectDescription;
	}
}
