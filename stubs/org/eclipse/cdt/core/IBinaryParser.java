package org.eclipse.cdt.core;

/**
 * Stand-in for the host's (CDT's) binary parser type and its object type.
 */
public interface IBinaryParser {
	interface IBinaryObject {
		String getName();
	}
}
