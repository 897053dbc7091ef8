package org.eclipse.ui.editors.text;

import org.eclipse.core.filesystem.IFileStore;

/**
 * Stand-in for the host's text editor: it holds the file it shows.
 */
public class TextEditor {
	private IFileStore input;

	public TextEditor(IFileStore input) {
		this.input = input;
	}

	public IFileStore getEditorInput() {
		return input;
	}

	public void setInput(IFileStore input) {
		this.input = input;
	}
}
