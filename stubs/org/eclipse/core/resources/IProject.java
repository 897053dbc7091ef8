package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the host's workspace project: a folder on disk, named after the folder.
 */
public class IProject {
	private final File folder;

	public IProject(File folder) {
		this.folder = folder.getAbsoluteFile();
	}

	public String getName() {
		return folder.getName();
	}

	public IPath getLocation() {
		return new Path(folder.getPath());
	}

	public IFile getFile(String name) {
		return new IFile(this, name);
	}
}
