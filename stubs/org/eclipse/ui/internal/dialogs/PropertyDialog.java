package org.eclipse.ui.internal.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's property dialog: a plain dialog named after the page it would show.
 */
public class PropertyDialog extends Dialog {
	private final String propertyPageId;

	private PropertyDialog(Shell parentShell, String propertyPageId) {
		super(parentShell);
		this.propertyPageId = propertyPageId;
	}

	public static PropertyDialog createDialogOn(Shell shell, String propertyPageId, Object element) {
		return new PropertyDialog(shell, propertyPageId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(propertyPageId);
		System.out.println("Property page opened: " + propertyPageId);
	}
}
