package com.jalribex.editor.ld.handlers;

import com.jalribex.editor.ld.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks the permission of a memory region with three check boxes instead of typed text.
 */
public class LDGeneralPermissionDialog extends Dialog {
	private String permission;
	private Button btnExecutable;
	private Button btnReadable;
	private Button btnWritable;

	/**
	 * @param permission the current text, such as "rx"; each of its letters checks its box. The
	 *            placeholder of a new row checks none.
	 */
	public LDGeneralPermissionDialog(Shell parentShell, String permission) {
		super(parentShell);
		this.permission = permission;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LDGeneralPermission_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.LDGeneralPermission_Permission);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout(1, false));
		btnExecutable = createCheck(group, Messages.LDGeneralPermission_Executable, "x");
		btnReadable = createCheck(group, Messages.LDGeneralPermission_Readable, "r");
		btnWritable = createCheck(group, Messages.LDGeneralPermission_Writable, "w");
		return composite;
	}

	private Button createCheck(Group group, String text, String letter) {
		Button button = new Button(group, SWT.CHECK);
		button.setText(text);
		button.setSelection(permission.matches("[xrw]*") && permission.contains(letter));
		return button;
	}

	/**
	 * The checked letters are kept in the order x, r, w.
	 */
	@Override
	protected void okPressed() {
		permission = (btnExecutable.getSelection() ? "x" : "") + (btnReadable.getSelection() ? "r" : "")
				+ (btnWritable.getSelection() ? "w" : "");
		super.okPressed();
	}

	/**
	 * After OK, the checked letters, such as "xr".
	 */
	public String getPermission() {
		return permission;
	}
}
