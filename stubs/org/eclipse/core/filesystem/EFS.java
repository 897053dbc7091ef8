package org.eclipse.core.filesystem;

/**
 * Stand-in for the host's file system access: the local file system alone.
 */
public class EFS {
	public static IFileSystem getLocalFileSystem() {
		return IFileStore::new;
	}
}
