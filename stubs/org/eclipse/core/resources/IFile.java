package org.eclipse.core.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the host's workspace file: a file on disk under its project's folder.
 */
public class IFile {
	public static final int FORCE = 1;
	private final IProject project;
	private final String name;

	public IFile(IProject project, String name) {
		this.project = project;
		this.name = name;
	}

	public IProject getProject() {
		return project;
	}

	public IPath getLocation() {
		return project.getLocation().append(name);
	}

	/**
	 * Flags and monitor are ignored here; Eclipse fails on an out-of-sync file unless FORCE is
	 * set.
	 */
	public void setContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws IOException {
		Files.copy(source, getLocation().toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
