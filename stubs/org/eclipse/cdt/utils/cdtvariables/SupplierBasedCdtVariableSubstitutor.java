package org.eclipse.cdt.utils.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.cdtvariables.DefaultVariableContextInfo;
import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's (CDT's) variable substitutor. It knows the two variables that a linker
 * script path uses: ${ProjName} and ${workspace_loc:/...}, the workspace being the folder that
 * holds the project. Any other variable gives the value for unknown ones.
 */
public class SupplierBasedCdtVariableSubstitutor {
	private DefaultVariableContextInfo contextInfo;
	private final String inexistentMacroValue;

	public SupplierBasedCdtVariableSubstitutor(DefaultVariableContextInfo contextInfo, String inexistentMacroValue) {
		this.contextInfo = contextInfo;
		this.inexistentMacroValue = inexistentMacroValue;
	}

	public void setMacroContextInfo(DefaultVariableContextInfo contextInfo) {
		this.contextInfo = contextInfo;
	}

	public String resolveToString(String macroName) {
		IProject project = ((ICConfigurationDescription) contextInfo.getContextData()).getProjectDescription().getProject();
		if (macroName.equals("ProjName")) {
			return project.getName();
		}
		if (macroName.startsWith("workspace_loc:")) {
			return project.getLocation().removeLastSegments(1).append(macroName.substring("workspace_loc:".length())).toOSString();
		}
		return inexistentMacroValue;
	}
}
