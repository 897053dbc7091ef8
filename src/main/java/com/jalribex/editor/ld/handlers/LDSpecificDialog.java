package com.jalribex.editor.ld.handlers;

import com.jalribex.editor.ld.Messages;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks the memory region for the code of the selected objects. The regions are labels such as
 * "RAM(0x20000000-0x20008000)", with "<default>" first.
 */
public class LDSpecificDialog extends TitleAreaDialog {
	private static final String DEFAULT_REGION = "<default>";
	/**
	 * Region name to whether the code runs where it is loaded. It is static, so a region keeps its
	 * choice for later runs; LDSpecificHandler reads it as mapRunInRegion.
	 */
	private static HashMap<String, Boolean> map = new HashMap<String, Boolean>();
	private String[] regions;
	private String objFileName;
	private String strTextSelection = "";
	private Combo combo;
	private Button btnRunInRegion;

	public LDSpecificDialog(String[] regions, String objFileName, Shell parentShell) {
		super(parentShell);
		this.regions = regions;
		this.objFileName = objFileName;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LDSpecificDialog_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.LDSpecificDialog_Title);
		setMessage(NLS.bind(Messages.LDSpecificDialog_Message, objFileName));
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Composite userComp = new Composite(parentComposite, SWT.NONE);
		userComp.setLayout(new GridLayout(1, false));
		userComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		combo = new Combo(userComp, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(regions);
		combo.select(Math.max(0, Arrays.asList(regions).indexOf(strTextSelection)));
		btnRunInRegion = new Button(userComp, SWT.CHECK);
		btnRunInRegion.setText(Messages.LDSpecificDialog_RunInRegion);
		showRegionState();
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showRegionState();
			}
		});
		return parentComposite;
	}

	/**
	 * The region name is the label before "(", so "RAM(0x20000000-0x20008000)" gives "RAM".
	 */
	private String getRegionName() {
		String label = combo.getText();
		int pos = label.indexOf("(");
		return pos == -1 ? label : label.substring(0, pos);
	}

	private void showRegionState() {
		btnRunInRegion.setSelection(Boolean.TRUE.equals(map.get(getRegionName())));
	}

	/**
	 * "<default>" is returned as an empty selection, so it never becomes a region of its own.
	 */
	@Override
	protected void okPressed() {
		strTextSelection = DEFAULT_REGION.equals(combo.getText()) ? "" : combo.getText();
		if (!strTextSelection.isEmpty()) {
			map.put(getRegionName(), btnRunInRegion.getSelection());
		}
		super.okPressed();
	}

	/**
	 * Selects this label when the dialog opens.
	 */
	public void setStrTextSelection(String strTextSelection) {
		this.strTextSelection = strTextSelection;
	}

	/**
	 * After OK, the chosen label, or "" for "<default>".
	 */
	public String getStrTextSelection() {
		return strTextSelection;
	}

	public static HashMap<String, Boolean> getMap() {
		return map;
	}
}
