package org.eclipse.ui.navigator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Stand-in for the host's Project Explorer tree: it only holds the selection that the start sets.
 */
public class CommonViewer {
	private ISelection selection = TreeSelection.EMPTY;

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}
}
