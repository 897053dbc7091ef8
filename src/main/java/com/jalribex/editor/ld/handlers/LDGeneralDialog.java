/*
 * Edits the memory regions of a linker script and the linker library list of a C project in one
 * modal dialog. The constructor parses the script file into LDConfig entries. initialize, which
 * runs while JFace sets up dialog units, reads .cproject to collect the linked libraries and to
 * learn whether the project is ARM. createDialogArea splits the entries into a Flash table and a
 * RAM table by isFlash and adds a library table; addListeners wires in-place cell editing, the Add
 * and Delete buttons, and two link texts. okPressed validates every row, rebuilds ldConfigList
 * from the table cells and rewrites the library option in .cproject, and the dialog closes only if
 * all of these steps succeed. setProject must be called before the dialog opens, and
 * getLdConfigList and isModified expose the result.
 */
package com.jalribex.editor.ld.handlers;

import autoStart.MRSUtils;

import com.jalribex.editor.ld.LDContentParser;
import com.jalribex.editor.ld.Messages;
import com.jalribex.editor.ld.editors.LDConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The restriction warning is suppressed for the use of the workbench-internal PropertyDialog,
 * which opens the project's build settings page from the library link.
 */
@SuppressWarnings("restriction")
public class LDGeneralDialog extends TitleAreaDialog {
	/**
	 * Both check images are created once, when the class loads, and are shared by every instance
	 * of the dialog; they mark enabled and disabled libraries in column 0 of the library table.
	 */
	private static Image imgCheck = AbstractUIPlugin.imageDescriptorFromPlugin("com.jalribex.editor.ld", "icons/check.png").createImage();
	private static Image imgUncheck = AbstractUIPlugin.imageDescriptorFromPlugin("com.jalribex.editor.ld", "icons/uncheck.png").createImage();

	private static final String EMPTY_STR = "";
	/**
	 * Sets the width of every fixed column, and it is also the divisor that maps a double-click x
	 * coordinate to a column index. Changing it changes both, and all the columns must stay
	 * non-resizable for that mapping to hold.
	 */
	private static int COLUMN_WIDTH = 130;
	private Table tableFlash;
	private Table tableRAM;
	private Table tableLib;
	private TableViewer tableFlashViewer;
	private TableViewer tableRAMViewer;
	private TableViewer tableLibViewer;
	
	private boolean bArmProject = false;
	/**
	 * Holds the libraries offered in the library table. initialize fills it, a double-click
	 * toggles an entry, and modifyCProject writes the enabled entries back. It is also the
	 * viewer's input, so the table shows the set's iteration order.
	 */
	private TreeSet<LibSource> libSet = new TreeSet<>();
	private IProject project;
	private Button btnFlashAdd;
	private Button btnFlashDelete;
	private Button btnRAMAdd;
	private Button btnRAMDelete;
	/**
	 * Created in createDialogArea. It shows both the cell-editing format errors and the row errors
	 * that okPressed finds.
	 */
	private LDDialogMessageArea messageArea;
	/**
	 * Non-empty while an open cell editor holds an address or length that failed validation. While
	 * it is set, a double-click cannot replace that editor and row selection does not enable
	 * Delete.
	 */
	private String errorMsg = EMPTY_STR;
	/**
	 * Input for both region viewers, which filter it by isFlash. okPressed rebuilds it from the
	 * table cells, so after OK it reflects the edited rows rather than the parsed script.
	 */
	private ArrayList<LDConfig> ldConfigList = new ArrayList<>();
	private StyledText selfCfgText;
	/**
	 * Set by every cell edit, permission change, add, delete and library toggle. It is never
	 * reset, even if an edit is later undone.
	 */
	private boolean isModified = false;
	private StyledText styledTextLd;
	private File ldFile;

	/**
	 * Create the main editor dialog.
	 * 
	 * @param parentShell
	 */
	protected LDGeneralDialog(Shell parentShell, File ldFile) {
		// If parseLD throws, the stack trace is printed and ldConfigList stays empty, so both
		// region tables open with no rows.
		super(parentShell);
		// The sheet style is added to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.SHEET);

		this.ldFile = ldFile;
		ArrayList<LDConfig> list = null;
		try {
			list = LDContentParser.parseLD(ldFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			this.ldConfigList.clear();
			for (LDConfig ldConfig : list) {
				ldConfigList.add(ldConfig);
			}
		}
	}

	@Override
	protected void initializeDialogUnits(Control control) {
		// Exceptions from initialize, including the NullPointerException raised when setProject
		// was never called, are printed and swallowed. The dialog still opens, with whatever
		// libSet holds at that point.
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The super call runs after initialize so that libSet and bArmProject are already set when
		// createDialogArea reads them.
		super.initializeDialogUnits(control);
	}

	/**
	 * Scans the project's .cproject file, if present, for linker library options and fills libSet
	 * with them. bArmProject is only updated when the file exists; otherwise it stays false, and
	 * the RISC-V library is offered.
	 */
	private void initialize() throws Exception {
		// Clearing first keeps repeated calls from mixing libraries left over from an earlier
		// scan.
		libSet.clear();
		String strCprojLoc = new StringBuilder(project.getLocation().toOSString()).append(File.separator).append(".cproject").toString();
		File cpjFile = new File(strCprojLoc);
		if (cpjFile.exists()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off before the builder is
			// created. The same two settings are used in modifyCProject.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d;
			try (FileInputStream input = new FileInputStream(cpjFile)) {
				d = builder.parse(new InputSource(input));
			}

			// Detect ARM project
			bArmProject = MRSUtils.isARM(project);

			// Matches option elements at any depth. Only those whose id attribute contains
			// ".linker.libs." are read, and each value attribute of their listOptionValue children
			// becomes an enabled LibSource.
			NodeList nodeList = d.getElementsByTagName("option");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NamedNodeMap namedNodeMap = node.getAttributes();
				for (int j = 0; j < namedNodeMap.getLength(); j++) {
					Node namedNode = namedNodeMap.item(j);
					if (namedNode.getNodeName().equals("id") && namedNode.getNodeValue().contains(".linker.libs.")) {
						Element e = (Element) node;
						NodeList nodeListListOptionValue = e.getElementsByTagName("listOptionValue");
						for (int k = 0; k < nodeListListOptionValue.getLength(); k++) {
							Node nodeListOptionValue = nodeListListOptionValue.item(k);
							NamedNodeMap namedNodeMap2 = nodeListOptionValue.getAttributes();
							for (int count = 0; count < namedNodeMap2.getLength(); count++) {
								Node nodeAttr = namedNodeMap2.item(count);
								if (nodeAttr.getNodeName().equals("value")) {
									final String nodeValue = nodeAttr.getNodeValue();
									// Null or empty value attributes are skipped, so a blank
									// listOptionValue never becomes an empty row in the library
									// table.
									if (null != nodeValue && !nodeValue.isEmpty()) {
										libSet.add(new LibSource(nodeValue, getLibDesc(nodeValue), true));
									}
								}
							}
						}
					}
				}
			}
		}
		
		// These flags record which of the known libraries already came from .cproject, so that
		// only the missing ones are added below, in the disabled state.
		boolean findPrintf = false;
		boolean findPrintfloat = false;
		boolean findIQmath_RV32 = false;
		for (Iterator<LibSource> iterator = libSet.iterator(); iterator.hasNext();) {
			LibSource libSource = iterator.next();
			if ("printf".equals(libSource.getName())) {
				findPrintf = true;
			} else if ("printfloat".equals(libSource.getName())) {
				findPrintfloat = true;
			} else if ("IQmath_RV32".equals(libSource.getName())) {
				findIQmath_RV32 = true;
			}
		}
		// For example, a project linking only printf gets printfloat added unchecked, and on a
		// non-ARM project IQmath_RV32 is also added unchecked. The user can then enable them with
		// a double-click.
		if (!findPrintf) {
			libSet.add(new LibSource("printf", getLibDesc("printf"), false));
		}
		if (!findPrintfloat) {
			libSet.add(new LibSource("printfloat", getLibDesc("printfloat"), false));
		}
		if (!bArmProject && !findIQmath_RV32) {
			libSet.add(new LibSource("IQmath_RV32", getLibDesc("IQmath_RV32"), false));
		}

	}
	
	/**
	 * Returns the localized description for the three known library names and null for any other
	 * name, so libraries read from .cproject under other names show no description.
	 */
	private static String getLibDesc(String libName) {
		switch (libName) {
		case "printf":
			return Messages.LDGeneralDialog_0;
		case "printfloat":
			return Messages.LDGeneralDialog_1;
		case "IQmath_RV32":
			return Messages.LDGeneralDialog_2;
		default:
			break;
		}
		return null;
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LDGeneralDialog_Title);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The title and message go into the title area of the TitleAreaDialog, above the controls
		// built below.
		setTitle(Messages.LDGeneralDialog_Title);
		setMessage(Messages.LDGeneralDialog_Description);

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		// userComp holds, from top to bottom, the script link line, the Flash group, the RAM
		// group, the library group and the message area.
		Composite userComp = new Composite(parentComposite, SWT.FILL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		userComp.setLayout(layout);
		userComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite cmp = new Composite(userComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		cmp.setLayoutData(gd);
		GridLayout gl = new GridLayout(1, false);
		cmp.setLayout(gl);
		
		// This is a single-line read-only text whose file-name part is styled as a link. The
		// mouseUp handler in addListeners opens the script when that part is clicked.
		styledTextLd = new StyledText(cmp, SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		styledTextLd.setLayoutData(gd);
		String strLd = new StringBuilder(Messages.LDGeneralDialog_OpenLinkScript0).append(ldFile.getName()).append(" ")
				.append(Messages.LDGeneralDialog_OpenLinkScript1).toString();
		styledTextLd.setText(strLd);
		styledTextLd.setEditable(false);
		styledTextLd.setBackground(new Color(Display.getCurrent(), 240, 240, 240));

		StyleRange styleRangeLd = new StyleRange();
		// The underlined range starts right after the first message and spans the file name. For
		// example, a 5-character prefix and a script named link.ld underline offsets 5 to 11. The
		// trailing space and second message stay plain.
		styleRangeLd.start = Messages.LDGeneralDialog_OpenLinkScript0.length();
		styleRangeLd.length = ldFile.getName().length();
		styleRangeLd.underline = true;
		styleRangeLd.font = Display.getCurrent().getSystemFont();
		styleRangeLd.underlineStyle = SWT.UNDERLINE_LINK;
		styledTextLd.setStyleRange(styleRangeLd);
		styledTextLd.update();

		Group groupFlash = new Group(userComp, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		groupFlash.setText(Messages.LDGenearlDialog_RO);
		groupFlash.setLayoutData(gd);
		groupFlash.setLayout(new GridLayout(2, false));

		// Add starts enabled. Delete starts disabled until a row is selected, because its handler
		// reads the first selected row.
		btnFlashAdd = new Button(groupFlash, SWT.PUSH);
		btnFlashAdd.setText(Messages.LDGeneralDialog_Add);
		btnFlashAdd.setEnabled(true);
		btnFlashDelete = new Button(groupFlash, SWT.PUSH);
		btnFlashDelete.setText(Messages.LDGeneralDialog_Delete);
		btnFlashDelete.setEnabled(false);

		// MULTI allows several selected rows, but the Delete handler removes only the row at
		// getSelectionIndex.
		tableFlash = new Table(groupFlash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		// The span of two makes the table cover both button columns of the group's two-column
		// grid.
		gd.heightHint = 100;
		tableFlash.setLayoutData(gd);
		tableFlash.setHeaderVisible(true);
		tableFlash.setLinesVisible(true);

		// The four columns must keep the order name, permission, address, length. Both the label
		// provider and the e.x / COLUMN_WIDTH column mapping rely on it.
		TableColumn column = new TableColumn(tableFlash, SWT.NONE);
        column.setAlignment(SWT.CENTER);
		column.setResizable(false);
		column.setText(Messages.LDGeneralDialog_Name);
		column.setWidth(COLUMN_WIDTH);
        column = new TableColumn(tableFlash, SWT.NONE);
		column.setResizable(false);
		column.setText(Messages.LDGeneralDialog_Permission);
		column.setWidth(COLUMN_WIDTH);
        column = new TableColumn(tableFlash, SWT.NONE);
		column.setResizable(false);
		column.setText(Messages.LDGeneralDialog_Address);
		column.setWidth(COLUMN_WIDTH);
        column = new TableColumn(tableFlash, SWT.NONE);
		column.setResizable(false);
		column.setText(Messages.LDGeneralDialog_Length);
		column.setWidth(COLUMN_WIDTH);

		// The viewer fills the table once from ldConfigList. Rows loaded this way carry their
		// LDConfig as item data. Rows added later by the Add button carry none, and the
		// double-click and Delete handlers tell the two kinds apart by that data.
		tableFlashViewer = new TableViewer(tableFlash);
		tableFlashViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// Only rows whose isFlash is true are returned. Any input that is not an ArrayList
				// gives null.
				if (inputElement instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<LDConfig> arrayList = (ArrayList<LDConfig>) inputElement;
					ArrayList<LDConfig> newList = new ArrayList<LDConfig>();
					for (LDConfig ldConfig : arrayList) {
						if (ldConfig.isFlash()) {
							newList.add(ldConfig);
						}
					}
					return newList.toArray(new LDConfig[newList.size()]);
				}
				return null;
			}
		});
		// The column indexes follow the creation order of the four columns above. An index past 3
		// yields null.
		tableFlashViewer.setLabelProvider(new TableLabelProvider() {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				LDConfig config = (LDConfig) element;
				switch (columnIndex) {
				case 0:
					return config.getName();
				case 1:
					return config.getPermission();
				case 2:
					return config.getAddress();
				case 3:
					return config.getLength();
				default:
					return null;
				}
			}
		});
		tableFlashViewer.setInput(ldConfigList);

		// The RAM group repeats the Flash layout, with its own buttons, table and viewer.
		Group groupRAM = new Group(userComp, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		groupRAM.setText(Messages.LDGenearlDialog_RW);
		groupRAM.setLayoutData(gd);
		groupRAM.setLayout(new GridLayout(2, false));

		btnRAMAdd = new Button(groupRAM, SWT.PUSH);
		btnRAMAdd.setText(Messages.LDGeneralDialog_Add);
		btnRAMAdd.setEnabled(true);
		btnRAMDelete = new Button(groupRAM, SWT.PUSH);
		btnRAMDelete.setText(Messages.LDGeneralDialog_Delete);
		btnRAMDelete.setEnabled(false);

		tableRAM = new Table(groupRAM, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.heightHint = 100;
		tableRAM.setLayoutData(gd);
		tableRAM.setHeaderVisible(true);
		tableRAM.setLinesVisible(true);

		TableColumn column2 = new TableColumn(tableRAM, SWT.NONE);
		column2.setAlignment(SWT.CENTER);
		column2.setResizable(false);
		column2.setText(Messages.LDGeneralDialog_Name);
		column2.setWidth(COLUMN_WIDTH);
		column2 = new TableColumn(tableRAM, SWT.NONE);
		column2.setResizable(false);
		column2.setText(Messages.LDGeneralDialog_Permission);
		column2.setWidth(COLUMN_WIDTH);
		column2 = new TableColumn(tableRAM, SWT.NONE);
		column2.setResizable(false);
		column2.setText(Messages.LDGeneralDialog_Address);
		column2.setWidth(COLUMN_WIDTH);
		column2 = new TableColumn(tableRAM, SWT.NONE);
		column2.setResizable(false);
		column2.setText(Messages.LDGeneralDialog_Length);
		column2.setWidth(COLUMN_WIDTH);

		tableRAMViewer = new TableViewer(tableRAM);
		// The complement of the Flash filter: each entry lands in exactly one of the two tables,
		// depending on isFlash.
		tableRAMViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<LDConfig> arrayList = (ArrayList<LDConfig>) inputElement;
					ArrayList<LDConfig> newList = new ArrayList<LDConfig>();
					for (LDConfig ldConfig : arrayList) {
						if (!ldConfig.isFlash()) {
							newList.add(ldConfig);
						}
					}
					return newList.toArray(new LDConfig[newList.size()]);
				}
				return null;
			}
		});
		tableRAMViewer.setLabelProvider(new TableLabelProvider() {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				LDConfig config = (LDConfig) element;
				switch (columnIndex) {
				case 0:
					return config.getName();
				case 1:
					return config.getPermission();
				case 2:
					return config.getAddress();
				case 3:
					return config.getLength();
				default:
					return null;
				}
			}
		});
		tableRAMViewer.setInput(ldConfigList);

		Group groupLib = new Group(userComp, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		groupLib.setText(Messages.LDGeneralDialog_Libraries);
		groupLib.setLayoutData(gd);
		groupLib.setLayout(new GridLayout(1, false));

		// The instruction line is built from two messages, a toolchain path naming ARM or RISC-V
		// by bArmProject, and a closing message. Only the second message is styled as a link.
		selfCfgText = new StyledText(groupLib, SWT.READ_ONLY);
		String str1 = Messages.LDGeneralDialog_3;
		String str2 = Messages.LDGeneralDialog_4;
		selfCfgText.setText(new StringBuilder(str1).append(str2).append("->GNU ").append(bArmProject ? "ARM" : "RISC-V").append(Messages.LDGeneralDialog_5).toString());
		selfCfgText.setEditable(false);
		selfCfgText.setBackground(new Color(Display.getCurrent(), 240, 240, 240));

		// The range covers str2 only. For example, with a 10-character str1 and a 6-character
		// str2, offsets 10 to 15 are underlined, and a click there opens the build settings page.
		StyleRange styleRange = new StyleRange();
		styleRange.start = str1.length();
		styleRange.length = str2.length();
		styleRange.underline = true;
		styleRange.font = Display.getCurrent().getSystemFont();
		styleRange.underlineStyle = SWT.UNDERLINE_LINK;
		selfCfgText.setStyleRange(styleRange);
		selfCfgText.update();

		tableLib = new Table(groupLib, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		tableLib.setHeaderVisible(true);
		tableLib.setLinesVisible(true);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.heightHint = 100;
		tableLib.setLayoutData(gd);

		// The library table has two columns, name and description, with the description three
		// column widths wide. It has no editor; a double-click toggles the row.
		TableColumn column3 = new TableColumn(tableLib, SWT.NONE);
		column3.setText(Messages.LDGeneralDialog_Name);
		column3.setResizable(false);
		column3.setWidth(COLUMN_WIDTH);
		column3 = new TableColumn(tableLib, SWT.NONE);
		column3.setText(Messages.LDGeneralDialog_Desc);
		column3.setResizable(false);
		column3.setWidth(COLUMN_WIDTH * 3);

		tableLibViewer = new TableViewer(tableLib);
		// The viewer takes libSet directly as input, so tableLibViewer.refresh picks up changes
		// made to the set and to its entries.
		tableLibViewer.setContentProvider(new LibConfigContentProvider());
		tableLibViewer.setLabelProvider(new LibConfigLabelProvider());
		tableLibViewer.setInput(libSet);

		messageArea = new LDDialogMessageArea();
		messageArea.createContents(userComp);
		gd = new GridData(GridData.FILL_BOTH);
		// The width hint of four column widths matches the combined width of a region table's four
		// columns.
		gd.widthHint = COLUMN_WIDTH * 4;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.BEGINNING;
		messageArea.setMessageLayoutData(gd);
		// The area starts with an empty message and no severity, and it is cleared again after
		// each successful cell edit.
		messageArea.updateText(EMPTY_STR, WizardPage.NONE);

		// Listeners are added only after every table, button and text exists, because the handlers
		// refer to all of them.
		addListeners();
		// Set the help hook
		setHelpAvailable(false);

		// Apply the dialog font to all controls
		Dialog.applyDialogFont(parentComposite);

		return parentComposite;
	}

	/**
	 * Wires every interaction in the dialog. Each region table gets a TableEditor for in-place
	 * cell editing, selection and double-click handlers, and Add and Delete buttons. The library
	 * table toggles entries on double-click, and the two link texts open the build settings and
	 * the script file.
	 */
	private void addListeners() {
		// A single TableEditor serves the whole Flash table, so at most one cell editor is open at
		// a time. grabHorizontal stretches the editor across the cell width.
		final TableEditor editor = new TableEditor(tableFlash);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        editor.minimumWidth = 50;
        // While errorMsg is set, selecting a row leaves Delete disabled, so the row being edited
        // cannot be removed with a bad value pending.
        tableFlash.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                btnFlashDelete.setEnabled(errorMsg.isEmpty());
            }
        });
        tableFlash.addMouseListener(new MouseAdapter() {
            // editedCol is a field of this listener, so each double-click overwrites it and the
            // nested listeners of the current editor always read the column being edited.
            int editedCol = 0;

            @Override
            public void mouseDoubleClick(final MouseEvent e) {
                // An editor that is still open is closed before a new one is placed. If its value
                // failed validation, the double-click is ignored so the error can be corrected
                // first.
                final Control oldEditor = editor.getEditor();
                if (null != oldEditor && !oldEditor.isDisposed()) {
                    if (!errorMsg.isEmpty()) {
                        return;
                    }
                    oldEditor.dispose();
                }
                Point point = new Point(e.x, e.y);
                // The column is derived from the x coordinate using the fixed width. For example,
                // x = 300 gives 300 / 130 = 2, the address column, and x = 100 gives column 0, the
                // name.
                editedCol = e.x / COLUMN_WIDTH;
                // getItem(Point) returns null for clicks below the last row, which end the
                // handler.
                final TableItem item = tableFlash.getItem(point);
                if (null == item) {
                    return;
                }

                // The name column can be edited only on rows added by the Add button. Rows backed
                // by a parsed LDConfig keep their name.
                String oldVal = item.getText(editedCol);
                if (editedCol == 0) {
                    Object obj = item.getData();
                    if (obj instanceof LDConfig) {
                        return;
                    }
                } else if (editedCol == 1) {
                    // The permission column is never edited inline. A separate dialog is opened,
                    // and its result is written to the cell only when the user confirms with OK.
                    LDGeneralPermissionDialog ldGeneralPermissionDialog = new LDGeneralPermissionDialog(getShell(), oldVal);
                    if (ldGeneralPermissionDialog.open() == Window.OK) {
                        item.setText(1, ldGeneralPermissionDialog.getPermission());
                        isModified = true;
                    }
                    return;
                }

                // Add and Delete stay disabled while the text editor is open. They are re-enabled
                // only after a value passes the focus-lost or Enter check.
                btnFlashAdd.setEnabled(false);
                btnFlashDelete.setEnabled(false);

                // The editor starts with the cell's current text fully selected, so typing
                // replaces it.
                final Text newEditor = new Text(tableFlash, SWT.NONE);
                newEditor.setText(oldVal);
                newEditor.selectAll();

                // Each change is trimmed and copied into the cell immediately. The table therefore
                // already holds the edited text even while it fails validation, and okPressed
                // checks it again.
                newEditor.addModifyListener(new ModifyListener() {
                    public void modifyText(final ModifyEvent e) {
                        Text text = (Text) editor.getEditor();
                        final String str = text.getText().trim();
                        editor.getItem().setText(editedCol, str);
                        isModified = true;
                    }
                });

                // The verify listener filters typed or pasted characters before they reach the
                // editor. Names are unrestricted. Addresses accept only digits, x and hex letters.
                // Lengths also accept k and m in either case. Deletions, which carry empty text,
                // always pass.
                newEditor.addVerifyListener(new VerifyListener() {
                    public void verifyText(VerifyEvent e) {
                    	if (editedCol == 0) {
							return;
                    	}
                    	if (editedCol == 2) {
							// This only limits the characters. For example, x1x can still be typed
							// and is rejected later by the full address pattern.
							Pattern pattern = Pattern.compile("[0-9xXa-fA-F]*");
							Matcher matcher = pattern.matcher(e.text);
							if (matcher.matches()) {
								e.doit = true;
							} else {
								if (e.text.length() > 0) {
									e.doit = false;
								} else {
									e.doit = true;
								}
							}
						} else if (editedCol == 3) {
							Pattern pattern = Pattern.compile("[0-9xXa-fA-FkKmM]*");
							Matcher matcher = pattern.matcher(e.text);
							if (matcher.matches()) {
								e.doit = true;
							} else {
								if (e.text.length() > 0) {
									e.doit = false;
								} else {
									e.doit = true;
								}
							}
						}
                    }
                });

                // Leaving the editor validates the text. Addresses must be 0x followed by 1 to 8
                // hex digits, such as 0x08000000. Lengths must be decimal with an optional k or m
                // suffix, such as 512K, or hex in the address form. On failure, errorMsg is set,
                // OK is disabled, and the editor stays open.
                newEditor.addFocusListener(new FocusListener() {
                    public void focusLost(FocusEvent e) {
                        String str = newEditor.getText();
                        if (editedCol == 2
                                &&
                                // address should be a hex number of up to 8 digits
                                !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
                            errorMsg = NLS.bind(Messages.LDGeneralDialog_AddressFormatError, str);
                            messageArea.updateText(errorMsg, WizardPage.ERROR);
                            getButton(IDialogConstants.OK_ID).setEnabled(false);
                            return;
                        }
                        if (editedCol == 3) {
                            // A length passes if either pattern matches. For example, 64k matches
                            // the decimal form, 0x10000 matches the hex form, and 0x123456789
                            // fails both because it has nine hex digits.
                            if (!Pattern.matches("\\s*[0-9]+[kKmM]?\\s*", str) && !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
                                errorMsg = NLS.bind(Messages.LDGeneralDialog_LengthFormatError, str);
                                messageArea.updateText(errorMsg, WizardPage.ERROR);
                                getButton(IDialogConstants.OK_ID).setEnabled(false);
                                return;
                            }
                        }
                        // On success the error state is cleared and the buttons are restored, with
                        // Delete enabled only if a row is still selected. Disposing the editor
                        // closes the cell.
                        errorMsg = EMPTY_STR;
                        messageArea.updateText(errorMsg, WizardPage.NONE);
                        btnFlashAdd.setEnabled(true);
                        btnFlashDelete.setEnabled(tableFlash.getSelectionCount() > 0);
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                        newEditor.dispose();
                    }

                    public void focusGained(FocusEvent e) {
                    }
                });
                // Pressing Enter or keypad Enter runs the same checks as losing focus, so a value
                // can be committed without clicking elsewhere.
                newEditor.addKeyListener(new KeyListener() {
                    public void keyReleased(KeyEvent e) {
                        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                            String str = newEditor.getText();
                            if (editedCol == 2
                                    &&
                                    // address should be a hex number of up to 8 digits
                                    !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
                                errorMsg = NLS.bind(Messages.LDGeneralDialog_AddressFormatError, str);
                                messageArea.updateText(errorMsg, WizardPage.ERROR);
                                getButton(IDialogConstants.OK_ID).setEnabled(false);
                                return;
                            }
                            if (editedCol == 3) {
                                if (!Pattern.matches("\\s*[0-9]+[kKmM]?\\s*", str) && !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
                                    errorMsg = NLS.bind(Messages.LDGeneralDialog_LengthFormatError, str);
                                    messageArea.updateText(errorMsg, WizardPage.ERROR);
                                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                                    return;
                                }
                            }
                            errorMsg = EMPTY_STR;
                            messageArea.updateText(errorMsg, WizardPage.NONE);
                            btnFlashAdd.setEnabled(true);
                            btnFlashDelete.setEnabled(tableFlash.getSelectionCount() > 0);
                            getButton(IDialogConstants.OK_ID).setEnabled(true);
                            newEditor.dispose();
                        }
                    }

                    public void keyPressed(KeyEvent e) {
                    }
                });

                // Focus is given to the new editor before it is attached, so its focus-lost
                // listener fires when the user clicks away.
                newEditor.setFocus();
                editor.setEditor(newEditor, item, editedCol);
            }
        });
        // A new row gets placeholder texts and no item data, so its name can be edited and it can
        // be deleted without confirmation. The placeholders fail the format checks in okPressed
        // until they are replaced.
        btnFlashAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TableItem tableItem = new TableItem(tableFlash, SWT.NONE);
                tableItem.setText(0, Messages.LDGeneralDialog_EnterName);
                tableItem.setText(1, Messages.LDGeneralDialog_SelectPermission);
                tableItem.setText(2, Messages.LDGeneralDialog_EnterAddress);
                tableItem.setText(3, Messages.LDGeneralDialog_EnterLength);
                // The new row is selected so Delete can act on it at once.
                tableFlash.select(tableFlash.getItemCount() - 1);
                btnFlashDelete.setEnabled(true);
                isModified = true;
            }
        });
        btnFlashDelete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected row is used. A row parsed from the script asks for
                // confirmation, using its name from column 0; an added row is removed directly.
                TableItem item = tableFlash.getSelection()[0];
                Object obj = item.getData();
                if (obj instanceof LDConfig) {
                    String name = tableFlash.getSelection()[0].getText(0);
                    if (!MessageDialog.openQuestion(getShell(), Messages.LDGeneralDialog_Question, NLS.bind(Messages.LDGeneralDialog_QuestionDelete, name))) {
                        return;
                    }
                }
                // Removing a row from the table is enough, because okPressed rebuilds ldConfigList
                // from the rows left in both tables.
                tableFlash.remove(tableFlash.getSelectionIndex());
                btnFlashDelete.setEnabled(false);
                isModified = true;
            }
        });
		// The RAM table has its own TableEditor, so a Flash cell and a RAM cell can be edited
		// independently.
		final TableEditor editor2 = new TableEditor(tableRAM);
		editor2.horizontalAlignment = SWT.LEFT;
		editor2.grabHorizontal = true;
		editor2.minimumWidth = 50;
		// As in the Flash table, a pending format error keeps Delete disabled.
		tableRAM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnRAMDelete.setEnabled(errorMsg.isEmpty());
			}
		});
		// The same double-click flow as the Flash table, driven by this listener's own editedCol
		// field.
		tableRAM.addMouseListener(new MouseAdapter() {
			int editedCol = 0;

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				final Control oldEditor = editor2.getEditor();
				if (null != oldEditor && !oldEditor.isDisposed()) {
					if (!errorMsg.isEmpty()) {
						return;
					}
					oldEditor.dispose();
				}
				Point point = new Point(e.x, e.y);
				// The column is again x / COLUMN_WIDTH. For example, x = 400 gives column 3, the
				// length.
				editedCol = e.x / COLUMN_WIDTH;
				final TableItem item = tableRAM.getItem(point);
				if (null == item) {
					return;
				}
				// Parsed rows keep their name, and a double-click on the permission column opens
				// the permission dialog instead of a text editor.
				String oldVal = item.getText(editedCol);
				if (editedCol == 0) {
					Object obj = item.getData();
					if (obj instanceof LDConfig) {
						return;
					}
				} else if (editedCol == 1) {
					LDGeneralPermissionDialog ldGeneralPermissionDialog = new LDGeneralPermissionDialog(getShell(), oldVal);
					if (ldGeneralPermissionDialog.open() == Window.OK) {
						item.setText(1, ldGeneralPermissionDialog.getPermission());
						isModified = true;
					}
					return;
				}

				// Both RAM buttons stay disabled until the edit is accepted by the focus-lost or
				// Enter check.
				btnRAMAdd.setEnabled(false);
				btnRAMDelete.setEnabled(false);

				final Text newEditor = new Text(tableRAM, SWT.NONE);
				newEditor.setText(oldVal);
				newEditor.selectAll();

				// Trimmed text is copied into the RAM cell on every change, before it is
				// validated.
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						Text text = (Text) editor2.getEditor();
						final String str = text.getText().trim();
						editor2.getItem().setText(editedCol, str);
						isModified = true;
					}
				});

				// The same character filters as the Flash editor, for the address and length
				// columns.
				newEditor.addVerifyListener(new VerifyListener() {
					public void verifyText(VerifyEvent e) {
                    	if (editedCol == 0) {
							return;
                    	}
                    	if (editedCol == 2) {
							Pattern pattern = Pattern.compile("[0-9xXa-fA-F]*");
							Matcher matcher = pattern.matcher(e.text);
							if (matcher.matches()) {
								e.doit = true;
							} else {
								if (e.text.length() > 0) {
									e.doit = false;
								} else {
									e.doit = true;
								}
							}
						} else if (editedCol == 3) {
							Pattern pattern = Pattern.compile("[0-9xXa-fA-FkKmM]*");
							Matcher matcher = pattern.matcher(e.text);
							if (matcher.matches()) {
								e.doit = true;
							} else {
								if (e.text.length() > 0) {
									e.doit = false;
								} else {
									e.doit = true;
								}
							}
						}
					}
				});

				// The same address and length rules as the Flash editor. Success re-enables the
				// RAM buttons and closes the editor; failure keeps it open with OK disabled.
				newEditor.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						String str = newEditor.getText();
						if (editedCol == 2
								&&
								// address should be a hex number of up to 8 digits
								!Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
							errorMsg = NLS.bind(Messages.LDGeneralDialog_AddressFormatError, str);
							messageArea.updateText(errorMsg, WizardPage.ERROR);
							getButton(IDialogConstants.OK_ID).setEnabled(false);
							return;
						}
						if (editedCol == 3) {
							if (!Pattern.matches("\\s*[0-9]+[kKmM]?\\s*", str) && !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
								errorMsg = NLS.bind(Messages.LDGeneralDialog_LengthFormatError, str);
								messageArea.updateText(errorMsg, WizardPage.ERROR);
								getButton(IDialogConstants.OK_ID).setEnabled(false);
								return;
							}
						}
						errorMsg = EMPTY_STR;
						messageArea.updateText(errorMsg, WizardPage.NONE);
						btnRAMAdd.setEnabled(true);
						btnRAMDelete.setEnabled(tableRAM.getSelectionCount() > 0);
						getButton(IDialogConstants.OK_ID).setEnabled(true);
						newEditor.dispose();
					}

					public void focusGained(FocusEvent e) {
					}
				});
				// Enter commits a RAM cell with the same checks as losing focus.
				newEditor.addKeyListener(new KeyListener() {
					public void keyReleased(KeyEvent e) {
						if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
							String str = newEditor.getText();
							if (editedCol == 2
									&&
									// address should be a hex number of up to 8 digits
									!Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
								errorMsg = NLS.bind(Messages.LDGeneralDialog_AddressFormatError, str);
								messageArea.updateText(errorMsg, WizardPage.ERROR);
								getButton(IDialogConstants.OK_ID).setEnabled(false);
								return;
							}
							if (editedCol == 3) {
								if (!Pattern.matches("\\s*[0-9]+[kKmM]?\\s*", str) && !Pattern.matches("\\s*0x[a-fA-F0-9]{1,8}\\s*", str)) {
									errorMsg = NLS.bind(Messages.LDGeneralDialog_LengthFormatError, str);
									messageArea.updateText(errorMsg, WizardPage.ERROR);
									getButton(IDialogConstants.OK_ID).setEnabled(false);
									return;
								}
							}
							errorMsg = EMPTY_STR;
							messageArea.updateText(errorMsg, WizardPage.NONE);
							btnRAMAdd.setEnabled(true);
							btnRAMDelete.setEnabled(tableRAM.getSelectionCount() > 0);
							getButton(IDialogConstants.OK_ID).setEnabled(true);
							newEditor.dispose();
						}
					}

					public void keyPressed(KeyEvent e) {
					}
				});

				newEditor.setFocus();
				editor2.setEditor(newEditor, item, editedCol);
			}
		});
		// Adds a RAM row with placeholders and no item data, then selects it so Delete is enabled.
		btnRAMAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = new TableItem(tableRAM, SWT.NONE);
				tableItem.setText(0, Messages.LDGeneralDialog_EnterName);
				tableItem.setText(1, Messages.LDGeneralDialog_SelectPermission);
				tableItem.setText(2, Messages.LDGeneralDialog_EnterAddress);
				tableItem.setText(3, Messages.LDGeneralDialog_EnterLength);
				tableRAM.select(tableRAM.getItemCount() - 1);
				btnRAMDelete.setEnabled(true);
				isModified = true;
			}
		});
		// Only rows parsed from the script ask for confirmation before removal.
		btnRAMDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem item = tableRAM.getSelection()[0];
				Object obj = item.getData();
				if (obj instanceof LDConfig) {
					String name = tableRAM.getSelection()[0].getText(0);
					if (!MessageDialog.openQuestion(getShell(), Messages.LDGeneralDialog_Question, NLS.bind(Messages.LDGeneralDialog_QuestionDelete, name))) {
						return;
					}
				}
				tableRAM.remove(tableRAM.getSelectionIndex());
				btnRAMDelete.setEnabled(false);
				isModified = true;
			}
		});

		// A double-click on a library row flips its enabled flag and refreshes the viewer, which
		// redraws the check image. The change reaches .cproject only when OK succeeds.
		tableLib.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				Point point = new Point(e.x, e.y);
				final TableItem item = tableLib.getItem(point);
				if (null == item) {
					return;
				}
				Object obj = item.getData();
				if (obj instanceof LibSource) {
					LibSource libSource = (LibSource) obj;
					libSource.setEnabled(!libSource.isEnabled());
					libSet.add(libSource);
					tableLibViewer.refresh();
				}
			}
		});
		selfCfgText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				// Only a left-button release is handled. Any exception, including a click that
				// lands on no character, is swallowed, so the click does nothing.
				if (e.button == 1) {
					try {
						Point point = new Point(e.x, e.y);
						int n = selfCfgText.getOffsetAtLocation(point);
						if (n != -1) {
							StyleRange style = selfCfgText.getStyleRangeAtOffset(n);
							// Only clicks inside the underlined range act. Clicks on the
							// surrounding plain text return a style without the link underline, or
							// null, and are ignored.
							if (style != null && style.underlineStyle == SWT.UNDERLINE_LINK) {
								String propertyPageId = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings";
								// Opens the workbench properties dialog on the project, on the
								// page with this id. If createDialogOn returns null, nothing
								// happens.
								PropertyDialog dialog = PropertyDialog.createDialogOn(getParentShell(), propertyPageId, project);
								if (dialog != null) {
									dialog.open();
								}
							}
						}
					} catch (Exception e1) {
					}
				}
			}
		});
		
		// A left click on the underlined file name opens the script file in an editor, through a
		// file store on the local file system.
		styledTextLd.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				if (e.button == 1) {
					try {
						Point point = new Point(e.x, e.y);
						int n = styledTextLd.getOffsetAtLocation(point);
						if (n != -1) {
							StyleRange style = styledTextLd.getStyleRangeAtOffset(n);
							if (style != null && style.underlineStyle == SWT.UNDERLINE_LINK) {
								IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
								IFileStore fileStore = EFS.getLocalFileSystem().getStore(ldFile.toURI());
								// The cast assumes the opened editor is a TextEditor. Any other
								// editor type throws ClassCastException, which is swallowed like
								// every other failure in this handler.
								TextEditor editor = (TextEditor) IDE.openEditorOnFileStore(page, fileStore);
								// The editor is given its own input again after it opens.
								editor.setInput(editor.getEditorInput());
							}
						}
					} catch (Exception e1) {
					}
				}
			}
		});
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
        // OK and Cancel are created, and neither is the default button. OK is enabled and disabled
        // by the cell validators through getButton.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Validates every Flash row and then every RAM row, in the order name, permission, address,
	 * length. It stops at the first failure and shows it with a one-based row number, leaving the
	 * dialog open. If all rows pass, it rebuilds ldConfigList with decimal lengths converted to
	 * hex, writes the library option into .cproject, and then closes.
	 */
	@Override
	protected void okPressed() {
		// A bad row is only shown: the field errorMsg marks a pending cell edit, and would keep
		// Delete from removing that row.
		String errorMsg;
		for (int i = 0; i < tableFlash.getItems().length; i++) {
			TableItem tableItem = tableFlash.getItem(i);
			String name = tableItem.getText(0).trim();
			String permission = tableItem.getText(1).trim();
			String address = tableItem.getText(2).trim();
			String length = tableItem.getText(3).trim();
			
			// Rows are numbered from one in the messages, so the first table row is reported as
			// row 1.
			int row = i + 1;

			// A name must be non-empty, must not start with a digit and must contain no space. For
			// example, ROM passes, while 2ROM and my rom fail.
			boolean bNameMatch = !name.isEmpty() && !Character.isDigit(name.charAt(0)) && !name.contains(" ");
			if (!bNameMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(" of Flash table: ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_NameFormatError, name);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			// A permission is one to three of the letters x, r and w after trimming, so rx passes
			// and rwxx fails. The isEmpty test adds nothing beyond the pattern, which needs at
			// least one letter.
			boolean bPermissionMatch = Pattern.matches("[xrw]{1,3}", permission);
			if (permission.isEmpty() || !bPermissionMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_PermissionFormatError, permission);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			// Unlike the cell checks, this pattern has no surrounding whitespace because the cell
			// text was already trimmed.
			boolean bAddressMatch = Pattern.matches("0x[a-fA-F0-9]{1,8}", address);
			if (!bAddressMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_AddressFormatError, address);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			boolean bLenMatch = Pattern.matches("[0-9]+[kKmM]?", length) || Pattern.matches("0x[a-fA-F0-9]{1,8}", length);
			if (!bLenMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_LengthFormatError, length);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
		}
		// The RAM rows pass through the same four checks. Only the name message names the table.
		for (int i = 0; i < tableRAM.getItems().length; i++) {
			TableItem tableItem = tableRAM.getItem(i);
			String name = tableItem.getText(0).trim();
			String permission = tableItem.getText(1).trim();
			String address = tableItem.getText(2).trim();
			String length = tableItem.getText(3).trim();
			
			int row = i + 1;

			boolean bNameMatch = !name.isEmpty() && !Character.isDigit(name.charAt(0)) && !name.contains(" ");
			if (!bNameMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(" of RAM table: ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_NameFormatError, name);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			boolean bPermissionMatch = Pattern.matches("[xrw]{1,3}", permission);
			if (permission.isEmpty() || !bPermissionMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_PermissionFormatError, permission);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			boolean bAddressMatch = Pattern.matches("0x[a-fA-F0-9]{1,8}", address);
			if (!bAddressMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_AddressFormatError, address);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
			boolean bLenMatch = Pattern.matches("[0-9]+[kKmM]?", length) || Pattern.matches("0x[a-fA-F0-9]{1,8}", length);
			if (!bLenMatch) {
				errorMsg = new StringBuilder(Messages.LDGeneralDialog_Row).append(row).append(": ").toString();
				errorMsg += NLS.bind(Messages.LDGeneralDialog_LengthFormatError, length);
				messageArea.updateText(errorMsg, WizardPage.ERROR);
				return;
			}
		}
		// The list is rebuilt only from table text. Flash rows come first with the flash flag set
		// to true, then RAM rows with it set to false.
		ldConfigList.clear();
		for (TableItem tableItem : tableFlash.getItems()) {
			String name = tableItem.getText(0).trim();
			String permission = tableItem.getText(1).trim();
			String address = tableItem.getText(2).trim();
			String length = tableItem.getText(3).trim();
			try {
				// Decimal lengths, with or without a suffix, are converted to hex. Lengths already
				// in hex are kept as typed.
				if (Pattern.matches("[0-9]+[kKmM]?", length)) {
					long len = 0;
					// K multiplies by 1024 and M by 1024 * 1024. The long literal keeps the
					// product from overflowing int. For example, 64K is 65536, written as 0x10000.
					if (length.endsWith("k") || length.endsWith("K")) {
						String temp = length.substring(0, length.length() - 1);
						len = Integer.valueOf(temp) * 1024L;
					} else if (length.endsWith("m") || length.endsWith("M")) {
						String temp = length.substring(0, length.length() - 1);
						len = Integer.valueOf(temp) * 1024L * 1024;
					} else {
						len = Integer.valueOf(length);
					}
					// The result must fit in 32 bits. For example, 4095M is 4293918720 and passes
					// as 0xfff00000, while 4096M is 4294967296 and is rejected.
					if (len > 0xFFFFFFFFL) {
						throw new NumberFormatException("For input string: \"" + length + "\"");
					}
					length = new StringBuilder("0x").append(Long.toHexString(len)).toString();
				}
			} catch (NumberFormatException nfe) {
				// A number too large for an int, such as "99999999999", makes Integer.valueOf
				// throw, and so does a length above 32 bits, such as "4096M". The warning is
				// shown and the dialog stays open.
				MessageDialog.openWarning(getShell(), Messages.LDGeneralHandler_Warning, nfe.getMessage());
				return;
			}
			// Each Flash row becomes a new LDConfig built from the trimmed cells, with any hex
			// length produced above.
			ldConfigList.add(new LDConfig(name, permission, address, length, true));
		}
		// RAM lengths use the same conversion and the same 32-bit limit.
		for (TableItem tableItem : tableRAM.getItems()) {
			String name = tableItem.getText(0).trim();
			String permission = tableItem.getText(1).trim();
			String address = tableItem.getText(2).trim();
			String length = tableItem.getText(3).trim();
			try {
				if (Pattern.matches("[0-9]+[kKmM]?", length)) {
					long len = 0;
					if (length.endsWith("k") || length.endsWith("K")) {
						String temp = length.substring(0, length.length() - 1);
						len = Integer.valueOf(temp) * 1024L;
					} else if (length.endsWith("m") || length.endsWith("M")) {
						String temp = length.substring(0, length.length() - 1);
						len = Integer.valueOf(temp) * 1024L * 1024;
					} else {
						len = Integer.valueOf(length);
					}
					if (len > 0xFFFFFFFFL) {
						throw new NumberFormatException("For input string: \"" + length + "\"");
					}
					length = new StringBuilder("0x").append(Long.toHexString(len)).toString();
				}
			} catch (NumberFormatException nfe) {
				MessageDialog.openWarning(getShell(), Messages.LDGeneralHandler_Warning, nfe.getMessage());
				return;
			}
			// RAM entries are created with the flash flag set to false, which sends them back to
			// the RAM table through the isFlash filter.
			ldConfigList.add(new LDConfig(name, permission, address, length, false));
		}

		// A failure to update .cproject is printed and shown, and the dialog stays open.
		try {
			modifyCProject();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openWarning(getShell(), Messages.LDGeneralHandler_Warning, e.getMessage());
			return;
		}
		
		super.okPressed();
	}

	/**
	 * Rewrites the linker library option in .cproject so that it lists the enabled entries of
	 * libSet. It does nothing when the file is absent. Parse, transform and write errors propagate
	 * to okPressed, which keeps the dialog open.
	 */
	private void modifyCProject() throws Exception {
		String strCprojLoc = new StringBuilder(project.getLocation().toOSString()).append(File.separator).append(".cproject").toString();
		File cpjFile = new File(strCprojLoc);
		if (cpjFile.exists()) {
			// Records whether any linker libs option was found. If none was, a new option is
			// created under each C linker tool below.
			boolean hasLinkerLibOption = false;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d;
			try (FileInputStream input = new FileInputStream(cpjFile)) {
				d = builder.parse(new InputSource(input));
			}

			NodeList nodeList = d.getElementsByTagName("option");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NamedNodeMap namedNodeMap = node.getAttributes();
				for (int j = 0; j < namedNodeMap.getLength(); j++) {
					Node namedNode = namedNodeMap.item(j);
					// Every option whose id contains ".linker.libs." has its old values removed
					// and then receives one listOptionValue per enabled library, in libSet's
					// iteration order. Disabled entries are left out.
					if (namedNode.getNodeName().equals("id") && namedNode.getNodeValue().contains(".linker.libs.")) {
						hasLinkerLibOption = true;

						Element e = (Element) node;
						NodeList nodeListListOptionValue = e.getElementsByTagName("listOptionValue");
						// the node list is live, so removing the first entry shrinks it
						while (nodeListListOptionValue.getLength() > 0) {
							e.removeChild(nodeListListOptionValue.item(0));
						}
						
						for (LibSource libSource : libSet) {
							if (libSource.isEnabled()) {
								Element elementListOptionValue = d.createElement("listOptionValue");
								elementListOptionValue.setAttribute("builtIn", "false");
								elementListOptionValue.setAttribute("value", libSource.getName());
								e.appendChild(elementListOptionValue);
							}
						}
					}
				}
			}
			
			// Without an existing option, each tool element whose id contains ".tool.c.linker."
			// gets a new libs option. Its id and superClass are chosen by bArmProject. The new
			// option lists only the enabled libraries.
			if (!hasLinkerLibOption) {
				NodeList nodeListTool = d.getElementsByTagName("tool");
				for (int i = 0; i < nodeListTool.getLength(); i++) {
					Node nodeTool = nodeListTool.item(i);
					NamedNodeMap namedNodeMapTool = nodeTool.getAttributes();
					for (int j = 0; j < namedNodeMapTool.getLength(); j++) {
						Node namedNodeTool = namedNodeMapTool.item(j);
						if (namedNodeTool.getNodeName().equals("id") && namedNodeTool.getNodeValue().contains(".tool.c.linker.")) {
							Element e = (Element) nodeTool;
							
							Element elementOption = d.createElement("option");
							elementOption.setAttribute("id", bArmProject ? "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs.850991781" : "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs.850991781");
							elementOption.setAttribute("superClass", bArmProject ? "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs" : "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs");
							elementOption.setAttribute("useByScannerDiscovery", "false");
							elementOption.setAttribute("valueType", "libs");
							
							for (LibSource libSource : libSet) {
								if (libSource.isEnabled()) {
									Element elementListOptionValue = d.createElement("listOptionValue");
									elementListOptionValue.setAttribute("builtIn", "false");
									elementListOptionValue.setAttribute("value", libSource.getName());
									elementOption.appendChild(elementListOptionValue);
								}
							}
							
							e.appendChild(elementOption);
						}
					}
				}
			}

			// The updated document is serialized as indented UTF-8 XML into memory, then written
			// through the workspace file with FORCE, so the write goes ahead even if the workspace
			// copy is out of sync with the disk.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(d);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(stream);
			transformer.transform(source, result);
			String utfString = stream.toString("UTF-8");
			IFile cprojectFile = project.getFile(".cproject");
			cprojectFile.setContents(new ByteArrayInputStream(utfString.getBytes("UTF-8")), IFile.FORCE, new NullProgressMonitor());
			stream.close();
		}
	}
	
	/**
	 * Table Label provider class
	 */
	private static abstract class TableLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
        /**
         * Shared base for the two region-table label providers. It supplies no column images, so
         * each anonymous subclass only implements getColumnText.
         */
        public Image getColumnImage(Object element, int column) {
            return null;
        }
	}

	/**
	 * Returns the live list itself. Before OK it holds the parsed entries; after a successful OK
	 * it holds the rows rebuilt from the tables.
	 */
	public ArrayList<LDConfig> getLdConfigList() {
		return ldConfigList;
	}

	/**
	 * Must be called before the dialog is opened, since initialize, modifyCProject and the build
	 * settings link all read the project.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
	
	/**
	 * Turns the libSet input into an array in the set's iteration order, which is the row order of
	 * the library table. Any other input gives null.
	 */
	class LibConfigContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof TreeSet<?>) {
                @SuppressWarnings("unchecked")
                TreeSet<LibSource> libSources = (TreeSet<LibSource>) inputElement;
                return libSources.toArray(new LibSource[0]);
            }
            return null;
        }
    }
    
    /**
     * Column 0 shows the check or uncheck image next to the library name, and column 1 shows the
     * description. Any other column or element gives null.
     */
    class LibConfigLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            if (element instanceof LibSource) {
            	LibSource libSource = (LibSource) element;
                switch (columnIndex) {
                    case 0:
                        return (libSource.isEnabled() ? imgCheck : imgUncheck);
                }
            }
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof LibSource) {
            	LibSource libSource = (LibSource) element;
                switch (columnIndex) {
                    case 0:
                    	return libSource.getName();
                    case 1:
                        return libSource.getDesc();
                }
            }
            return null;
        }
    }

	/**
	 * True once any row, cell, permission or library has been changed in this dialog, whether or
	 * not OK was pressed afterwards.
	 */
	public boolean isModified() {
		return isModified;
	}
}
