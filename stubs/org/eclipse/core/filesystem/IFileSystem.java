package org.eclipse.core.filesystem;

import java.net.URI;

/**
 * Stand-in for the host's file system type, which hands out file stores.
 */
public interface IFileSystem {
	IFileStore getStore(URI uri);
}
