package org.eclipse.core.filesystem;

import java.net.URI;

/**
 * Stand-in for the host's file store: the URI of a local file.
 */
public class IFileStore {
	private final URI uri;

	public IFileStore(URI uri) {
		this.uri = uri;
	}

	public URI toURI() {
		return uri;
	}
}
