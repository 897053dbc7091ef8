package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.internal.core.cdtvariables.DefaultVariableContextInfo;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;

/**
 * Stand-in for the host's (CDT's) substitutor of build file variables.
 */
public class BuildfileMacroSubstitutor extends SupplierBasedCdtVariableSubstitutor {
	public BuildfileMacroSubstitutor(DefaultVariableContextInfo contextInfo, String inexistentMacroValue, String listDelimiter) {
		// Unlike CDT, which joins list variables with listDelimiter, this stub drops it.
		super(contextInfo, inexistentMacroValue);
	}
}
