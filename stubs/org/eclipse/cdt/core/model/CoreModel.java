package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's (CDT's) C model: it hands out a project's build description.
 */
public class CoreModel {
	private static final CoreModel model = new CoreModel();

	public static CoreModel getDefault() {
		return model;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return new ICProjectDescription(project);
	}
}
