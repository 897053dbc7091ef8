package org.eclipse.cdt.internal.core.cdtvariables;

/**
 * Stand-in for the host's (CDT's) variable context: the data, such as a build configuration,
 * that build variables are resolved against.
 */
public class DefaultVariableContextInfo {
	private final Object data;

	public DefaultVariableContextInfo(int type, Object data) {
		this.data = data;
	}

	public Object getContextData() {
		return data;
	}
}
