/*
 * Exercises the general linker-script editor from end to end. It runs the command on a selected
 * project, checks the warnings that stop it, and opens LDGeneralDialog directly to test OK's
 * validation, its hex conversion of lengths and the libraries it writes into .cproject. In every
 * test the dialog's first three tables are, in order, the Flash regions, the RAM regions and the
 * libraries. The open helper shows the dialog without blocking. okPressed presses OK and returns
 * the dialog's text only when validation kept it open, or null once it closed.
 */
package com.jalribex.editor.ld.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalribex.editor.ld.Messages;
import com.jalribex.editor.ld.editors.LDConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LDGeneralHandlerTest {
	/**
	 * Id of the command that LDGeneralHandler runs for.
	 */
	private static final String GENERAL = "com.jalribex.editor.ld.commands.general";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The rows of a table: the library table shows each name with its checked state.
	 */
	private static List<String> rows(Table table) {
		// Library rows are told apart by the LibSource in their data and come out as
		// "name=checked", such as "printf=true"; region rows give just the name in column 0.
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getData() instanceof LibSource ? item.getText(0) + "=" + ((LibSource) item.getData()).isEnabled() : item.getText(0));
		}
		return rows;
	}

	private static int row(Table table, String name) {
		// Index of the first row whose column 0 equals the name, or -1 when none does.
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(0).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void editsTheMemoryRegionsAndLibrariesOfTheSelectedProject() throws Throwable {
		File dir = Ui.project(tmp.newFolder("rv"), false, true, Ui.LINK);
		List<Object> seen = new ArrayList<>();
		Ui.when(Messages.LDGeneralDialog_Title, shell -> {
			List<Table> tables = Ui.find(shell, Table.class);
			// Table 1 holds the RAM regions, which start as RAM and RAM2; all three tables are
			// recorded before any edit.
			Table ram = tables.get(1);
			seen.addAll(Arrays.asList(rows(tables.get(0)), rows(ram), rows(tables.get(2))));
			// The Yes answer to the dialog's own question is arranged before Delete is pressed,
			// since that question comes up while deleting.
			Ui.when(Messages.LDGeneralDialog_Question, question -> Ui.press(question, IDialogConstants.YES_LABEL));
			// RAM2, row 1, is deleted and the added row takes its place as CCM, so the script must
			// end with CCM and no RAM2.
			ram.select(1);
			Ui.press(shell, Messages.LDGeneralDialog_Delete, 1);
			Ui.press(shell, Messages.LDGeneralDialog_Add, 1);
			Ui.edit(ram, 1, 0, "CCM");
			// The permission dialog's check boxes are in the order x, r, w, so ticking boxes 1 and
			// 2 gives "rw"; the double-click on column 1 of the row opens it.
			Ui.when(Messages.LDGeneralPermission_Title, permission -> {
				Ui.find(permission, Button.class).get(1).setSelection(true);
				Ui.find(permission, Button.class).get(2).setSelection(true);
				Ui.press(permission, "OK");
			});
			Ui.doubleClick(ram, 1, 1);
			// "2001" has no 0x prefix. It must show the address format error and disable OK, which
			// adds true and then false to seen.
			Ui.edit(ram, 1, 2, "2001");
			seen.add(Ui.text(shell).contains(NLS.bind(Messages.LDGeneralDialog_AddressFormatError, "2001")));
			seen.add(Ui.button(shell, "OK", 0).isEnabled());
			Ui.edit(ram, 1, 2, "0x20018000");
			// 16K is 16 × 1024 = 16384, which the script must show as 0x4000.
			Ui.edit(ram, 1, 3, "16K");
			// Double-clicking printfloat turns it from unchecked to checked, so .cproject must
			// then list both printf and printfloat.
			Ui.doubleClick(tables.get(2), row(tables.get(2), "printfloat"), 0);
			// The handler's own question is answered Yes, so writeLD runs after the dialog's OK.
			Ui.when(Messages.LDGeneralHandler_Question, question -> Ui.press(question, IDialogConstants.YES_LABEL));
			Ui.press(shell, "OK");
		});
		String printed = Ui.run(GENERAL, dir);

		assertEquals(Arrays.asList(Arrays.asList("FLASH"), Arrays.asList("RAM", "RAM2"),
				Arrays.asList("IQmath_RV32=false", "printf=true", "printfloat=false"), true, false), seen);
		String script = Ui.read(new File(dir, "Ld/Link.ld"));
		// FLASH and RAM keep the values from the project's script; the "\n\nSECTIONS" after the
		// brace is the script's original text.
		assertTrue(script, script.contains("MEMORY\r\n{\r\n  FLASH (rx) : ORIGIN = 0x00000000 , LENGTH = 0x38000\r\n"
				+ "  RAM (xrw) : ORIGIN = 0x20000000 , LENGTH = 0x10000\r\n"
				+ "  CCM (rw) : ORIGIN = 0x20018000 , LENGTH = 0x4000\r\n}\n\nSECTIONS"));
		String cproject = Ui.read(new File(dir, ".cproject"));
		assertTrue(cproject, cproject.contains("value=\"printf\"") && cproject.contains("value=\"printfloat\""));
		assertEquals("Editor opened: " + new File(dir, "Ld/Link.ld").getPath(), printed.trim());
	}

	@Test
	public void warnsWhenTheProjectLacksWhatTheCommandNeeds() throws Throwable {
		assertTrue(Ui.warning(GENERAL, tmp.newFolder("none")).contains(Messages.LDGeneralHandler_WarningProjectNotFound));
		File noScript = Ui.project(tmp.newFolder("noScript"), false, true, Ui.LINK);
		new File(noScript, "Ld/Link.ld").delete();
		assertTrue(Ui.warning(GENERAL, noScript).contains(Messages.LDGeneralHandler_WarningLdNotFound));
		File noMemory = Ui.project(tmp.newFolder("noMemory"), false, true, "SECTIONS\n{\n}\n");
		assertTrue(Ui.warning(GENERAL, new File(noMemory, "src/main.c")).contains(Messages.LDGeneralHandler_WarningNoValidMemory));
		File ch56x = Ui.project(tmp.newFolder("ch56x"), false, true, Ui.LINK);
		// The rename goes into both .cproject and the disk, since the file must exist before its
		// name reaches the CH56X.ld check.
		Ui.write(new File(ch56x, ".cproject"), Ui.read(new File(ch56x, ".cproject")).replace("Link.ld", "CH56X.ld"));
		Ui.write(new File(ch56x, "Ld/CH56X.ld"), Ui.LINK);
		assertTrue(Ui.warning(GENERAL, ch56x).contains(Messages.LDGeneralHandler_WarningNotSupport));
	}

	private LDGeneralDialog open(File dir) {
		Shell shell = PlatformUI.getWorkbench().openWorkbenchWindow().getShell();
		LDGeneralDialog dialog = new LDGeneralDialog(shell, new File(dir, "Ld/Link.ld"));
		dialog.setProject(new IProject(dir));
		// Without blocking, open returns at once and the loop below runs pending events until none
		// are left, so the widgets exist before the test reads them.
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (Display.getDefault().readAndDispatch()) {
		}
		return dialog;
	}

	private static String okPressed(LDGeneralDialog dialog) {
		Ui.press(dialog.getShell(), "OK");
		// The shell is null once OK closes the dialog, so null means every row passed validation.
		return dialog.getShell() == null ? null : Ui.text(dialog.getShell());
	}

	@Test
	public void okNamesTheFirstBadRowAndKeepsTheDialogOpen() throws Exception {
		// Rows are numbered from 1, so the added second Flash row is "Row 2". The empty cells fail
		// in column order: name, permission, address and length. Each error quotes the cell's
		// placeholder text, and only the first failing cell is reported. After the Flash row is
		// complete, the RAM name "2RAM" is the error shown.
		LDGeneralDialog dialog = open(Ui.project(tmp.newFolder("rv"), false, true, Ui.LINK));
		Ui.press(dialog.getShell(), Messages.LDGeneralDialog_Add);
		TableItem added = Ui.find(dialog.getShell(), Table.class).get(0).getItem(1);
		String row = Messages.LDGeneralDialog_Row + 2;
		assertTrue(okPressed(dialog).contains(row + " of Flash table: " + NLS.bind(Messages.LDGeneralDialog_NameFormatError, Messages.LDGeneralDialog_EnterName)));
		added.setText(0, "BOOT");
		assertTrue(okPressed(dialog).contains(row + ": " + NLS.bind(Messages.LDGeneralDialog_PermissionFormatError, Messages.LDGeneralDialog_SelectPermission)));
		added.setText(1, "rx");
		assertTrue(okPressed(dialog).contains(row + ": " + NLS.bind(Messages.LDGeneralDialog_AddressFormatError, Messages.LDGeneralDialog_EnterAddress)));
		added.setText(2, "0x00100000");
		assertTrue(okPressed(dialog).contains(row + ": " + NLS.bind(Messages.LDGeneralDialog_LengthFormatError, Messages.LDGeneralDialog_EnterLength)));
		added.setText(3, "4K");
		Ui.find(dialog.getShell(), Table.class).get(1).getItem(1).setText(0, "2RAM");
		assertTrue(okPressed(dialog).contains(row + " of RAM table: " + NLS.bind(Messages.LDGeneralDialog_NameFormatError, "2RAM")));
		dialog.close();
	}

	@Test
	public void okConvertsDecimalLengthsToHex() throws Exception {
		LDGeneralDialog dialog = open(Ui.project(tmp.newFolder("rv"), false, true, Ui.LINK));
		Ui.find(dialog.getShell(), Table.class).get(0).getItem(0).setText(3, "1M");
		Ui.find(dialog.getShell(), Table.class).get(1).getItem(1).setText(3, "100");
		assertNull(okPressed(dialog));
		List<String> lengths = new ArrayList<>();
		for (LDConfig config : dialog.getLdConfigList()) {
			lengths.add(config.getName() + " " + config.getLength() + " " + config.isFlash());
		}
		assertEquals(Arrays.asList("FLASH 0x100000 true", "RAM 0x10000 false", "RAM2 0x64 false"), lengths);
	}

	private static String libs(File dir, String superClass) throws Exception {
		// Evaluated as a string, the expression gives the value of the first listOptionValue under
		// an option whose superClass or id contains the fragment.
		return XPathFactory.newInstance().newXPath().evaluate("//tool/option[contains(@superClass,'" + superClass
				+ "') or contains(@id,'" + superClass + "')]/listOptionValue/@value",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, ".cproject")));
	}

	@Test
	public void okWritesTheCheckedLibrariesIntoCproject() throws Exception {
		// This RISC-V project starts with printf checked and IQmath_RV32 unchecked. Toggling both
		// must leave IQmath_RV32 as the only library and no "printf" value anywhere in .cproject.
		File rv = Ui.project(tmp.newFolder("rv"), false, true, Ui.LINK);
		LDGeneralDialog dialog = open(rv);
		Table libs = Ui.find(dialog.getShell(), Table.class).get(2);
		Ui.doubleClick(libs, row(libs, "printf"), 0);
		Ui.doubleClick(libs, row(libs, "IQmath_RV32"), 0);
		assertNull(okPressed(dialog));
		assertEquals("IQmath_RV32", libs(rv, ".linker.libs."));
		assertFalse(Ui.read(new File(rv, ".cproject")).contains("\"printf\""));

		// On the ARM project printf starts unchecked. One toggle must write it under the
		// gnuarmeclipse linker libs option.
		File arm = Ui.project(tmp.newFolder("arm"), true, false, Ui.LINK);
		dialog = open(arm);
		libs = Ui.find(dialog.getShell(), Table.class).get(2);
		Ui.doubleClick(libs, row(libs, "printf"), 0);
		assertNull(okPressed(dialog));
		assertEquals("printf", libs(arm, "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs"));
	}

	@Test
	public void offersIQmathToRiscVProjectsAlone() throws Exception {
		// An ARM project is offered only printf and printfloat, and the second StyledText must end
		// with the GNU ARM toolchain text. A RISC-V project always gets an IQmath_RV32 row, even
		// when no library is checked.
		LDGeneralDialog dialog = open(Ui.project(tmp.newFolder("arm"), true, true, Ui.LINK));
		assertEquals(Arrays.asList("printf=true", "printfloat=false"), rows(Ui.find(dialog.getShell(), Table.class).get(2)));
		assertTrue(Ui.find(dialog.getShell(), StyledText.class).get(1).getText().endsWith("->GNU ARM" + Messages.LDGeneralDialog_5));
		dialog.close();
		dialog = open(Ui.project(tmp.newFolder("rv"), false, false, Ui.LINK));
		assertNotNull(dialog.getShell());
		assertEquals(Arrays.asList("IQmath_RV32=false", "printf=false", "printfloat=false"), rows(Ui.find(dialog.getShell(), Table.class).get(2)));
		dialog.close();
	}
}
