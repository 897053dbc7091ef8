package org.eclipse.cdt.utils.cdtvariables;

/**
 * Stand-in for the host's (CDT's) variable resolver. Variables may nest, as in
 * "${workspace_loc:/${ProjName}/Ld/Link.ld}": the innermost one is resolved first.
 */
public class CdtVariableResolver {
	public static String resolveToString(String string, SupplierBasedCdtVariableSubstitutor substitutor) {
		for (int end = string.indexOf('}'); end != -1; end = string.indexOf('}')) {
			int start = string.lastIndexOf("${", end);
			if (start == -1) {
				break;
			}
			string = string.substring(0, start) + substitutor.resolveToString(string.substring(start + 2, end))
					+ string.substring(end + 1);
		}
		return string;
	}
}
