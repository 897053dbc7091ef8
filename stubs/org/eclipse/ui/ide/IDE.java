package org.eclipse.ui.ide;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for the host's editor opening: it prints the file that it opens.
 */
public class IDE {
	public static TextEditor openEditorOnFileStore(IWorkbenchPage page, IFileStore fileStore) {
		System.out.println("Editor opened: " + fileStore.toURI().getPath());
		return new TextEditor(fileStore);
	}

	public static TextEditor openInternalEditorOnFileStore(IWorkbenchPage page, IFileStore fileStore) {
		return openEditorOnFileStore(page, fileStore);
	}
}
