/*
 * Tests the command that moves the code of a selected source file or library archive into a chosen
 * memory region. It checks the region dialog, the output sections written into Ld/Link.ld, and the
 * copy loops added to Startup/startup.S. RISCV and ARM are the startup texts that the loops are
 * inserted into. TEXT is the input-section list that follows each object pattern, and RAM and RAM2
 * are the labels the dialog shows for the project's script. LDSpecificDialog keeps each region's
 * check box in a static map, so choose states the check box on every call.
 */
package com.jalribex.editor.ld.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalribex.editor.ld.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LDSpecificHandlerTest {
	private static final String SPECIFIC = "com.jalribex.editor.ld.commands.specific";
	/**
	 * The new RISC-V loop must go after the data copy's "bltu a1, a2, 1b" line and before the "2:"
	 * that starts the bss clearing, reusing the local labels 1 and 2.
	 */
	private static final String RISCV = "_start:\n\tla a0, _data_lma\n\tla a1, _data_vma\n\tla a2, _edata\n\tbgeu a1, a2, 2f\n"
			+ "1:\n\tlw t0, (a0)\n\tsw t0, (a1)\n\taddi a0, a0, 4\n\taddi a1, a1, 4\n\tbltu a1, a2, 1b\n"
			+ "2:\n\t/* clear bss section */\n\tla a0, _sbss\n";
	/**
	 * The ARM text uses CRLF, and its loops must go in front of the data-segment comment.
	 */
	private static final String ARM = "Reset_Handler:\r\n\r\n/* Copy the data segment initializers from flash to SRAM */\r\n"
			+ "  movs r1, #0\r\n  b LoopCopyDataInit\r\n";
	private static final String TEXT = "(.text .text.* .rodata .rodata*)\r\n";
	/**
	 * A label is name(origin-end) with end = origin + length, so RAM at 0x20000000 with 0x10000
	 * ends at 0x20010000.
	 */
	private static final String RAM = "RAM(0x20000000-0x20010000)";
	private static final String RAM2 = "RAM2(0x20010000-0x20018000)";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File project(String startup) throws Exception {
		// The folder is always "proj", so each test builds one project.
		File dir = Ui.project(tmp.newFolder("proj"), false, true, Ui.LINK);
		Ui.write(new File(dir, "Startup/startup.S"), startup);
		return dir;
	}

	/**
	 * Chooses the region in the dialog, with its check box set or not, and returns the dialog's
	 * regions, the region it showed first and its text.
	 */
	private static List<Object> choose(String region, boolean inPlace) {
		List<Object> seen = new ArrayList<>();
		Ui.when(Messages.LDSpecificDialog_Title, shell -> {
			Combo combo = Ui.find(shell, Combo.class).get(0);
			// seen receives the combo items, the label selected when the dialog opened, and the
			// dialog text.
			seen.addAll(Arrays.asList(Arrays.asList(combo.getItems()), combo.getText(), Ui.text(shell)));
			combo.select(combo.indexOf(region));
			// Combo.select sends no selection event, so the listener is fired by hand. The check
			// box is set afterwards, so showRegionState's reload from the map cannot undo it.
			combo.notifyListeners(SWT.Selection, null);
			Ui.check(Ui.find(shell, Button.class).get(0), inPlace);
			Ui.press(shell, "OK");
		});
		return seen;
	}

	@Test
	public void movesTheCodeOfASourceIntoTheChosenRegion() throws Throwable {
		File dir = project(RISCV);
		List<Object> seen = choose(RAM, false);
		String printed = Ui.run(SPECIFIC, new File(dir, "src/main.c"));

		// "<default>" comes first, and then each region of the script. The message names main.o,
		// the object built from main.c.
		assertEquals(Arrays.asList("<default>", "FLASH(0x00000000-0x38000)", RAM, RAM2), seen.get(0));
		assertTrue(seen.get(2).toString().contains("main.o"));
		String script = Ui.read(new File(dir, "Ld/Link.ld"));
		// Copied code gets a RAM_tf section before .text, loaded in FLASH and run in RAM. The
		// RAM_FLASH, RAM_RAM and RAM_TF symbols mark where the startup loop copies from, copies to
		// and stops.
		assertTrue(script, script.contains("/* Section Transfer: Add specified source in RAM */\r\n\tRAM_ram :\r\n"));
		assertTrue(script, script.contains("PROVIDE(RAM_RAM = .);\r\n\t} >RAM AT>FLASH"));
		assertTrue(script, script.contains("PROVIDE(RAM_FLASH = .);\r\n\t} >FLASH AT>FLASH"));
		assertTrue(script, script.contains("\tRAM_tf :\r\n\t{\r\n\t\t. = ALIGN(4);\r\n\t\t*main.o" + TEXT
				+ "\t\t. = ALIGN(4);\r\n\t\tPROVIDE(RAM_TF = .);\r\n\t} >RAM AT>FLASH\r\n\r\n.text :"));
		String startup = Ui.read(new File(dir, "Startup/startup.S"));
		// The loop copies from RAM_FLASH to RAM_RAM until it reaches RAM_TF. It is inserted with
		// CRLF endings, while the original "2:\n" line keeps its own ending.
		assertTrue(startup, startup.contains("\tbltu a1, a2, 1b\n\r\n/* Section Transfer: Load text section from flash to RAM */\r\n"
				+ "2:\t\r\n\tla a0, RAM_FLASH\r\n\tla a1, RAM_RAM\r\n\tla a2, RAM_TF\r\n\tbgeu a1, a2, 2f\r\n1:\r\n"
				+ "\tlw t0, (a0)\r\n\tsw t0, (a1)\r\n\taddi a0, a0, 4\r\n\taddi a1, a1, 4\r\n\tbltu a1, a2, 1b\r\n2:\n\t/* clear bss section */"));
		assertEquals("Editor opened: " + new File(dir, "Ld/Link.ld").getPath(), printed.trim());
	}

	@Test
	public void armStartupGetsAnLdrStrCopyLoopForEachRegion() throws Throwable {
		File dir = project(ARM);
		Ui.write(new File(dir, "src/other.c"), "int other(void) { return 1; }\n");
		choose(RAM, false);
		Ui.run(SPECIFIC, new File(dir, "src/other.c"));
		choose(RAM2, false);
		Ui.run(SPECIFIC, new File(dir, "src/main.c"));
		String startup = Ui.read(new File(dir, "Startup/startup.S"));
		assertTrue(startup, startup.contains("\r\n/* Section Transfer: Copy the text segment from flash to RAM2 */\r\n"
				+ " movs r1, #0\r\n b   LoopCopytextInit_RAM2\r\n\r\nCopytextInit_RAM2:\r\n ldr r3, =RAM2_FLASH\r\n"
				+ " ldr r3, [r3, r1]\r\n str r3, [r0, r1]\r\n adds r1, r1, #4\r\n\r\nLoopCopytextInit_RAM2:\r\n"
				+ " ldr r0, =RAM2_RAM\r\n ldr r3, =RAM2_TF\r\nadds r2, r0, r1\r\n cmp r2, r3\r\n bcc CopytextInit_RAM2\r\n"
				+ "\r\n/* Copy the data segment initializers from flash to SRAM */"));
		// each region's copy loop has labels of its own, or the startup file does not assemble
		assertTrue(startup, startup.contains("\r\nCopytextInit_RAM:\r\n ldr r3, =RAM_FLASH\r\n"));
	}

	@Test
	public void codeThatRunsWhereItIsLoadedGetsOneBlockAndNoCopy() throws Throwable {
		File dir = project(RISCV);
		// a region at or above 0x80000000 is offered too
		Ui.write(new File(dir, "Ld/Link.ld"), Ui.LINK.replace("0x20010000", "0x80000000"));
		choose("RAM2(0x80000000-0x80008000)", true);
		Ui.run(SPECIFIC, new File(dir, "src/main.c"));
		String script = Ui.read(new File(dir, "Ld/Link.ld"));
		assertTrue(script, script.contains("/* Section Transfer: Add specified source in RAM2 */\r\n\r\n.text1 :\r\n\t{\r\n"
				+ "\t\t. = ALIGN(4);\r\n\t\t*main.o" + TEXT + "\t\t. = ALIGN(4);\r\n\t} >RAM2 AT>RAM2\r\n"));
		assertFalse(script, script.contains("RAM2_tf"));
		assertEquals(RISCV, Ui.read(new File(dir, "Startup/startup.S")));
	}

	@Test
	public void laterRunsReadBackBothLayouts() throws Throwable {
		File dir = project(RISCV);
		Ui.write(new File(dir, "src/other.c"), "int other(void) { return 1; }\n");
		choose(RAM, false);
		Ui.run(SPECIFIC, new File(dir, "src/main.c"));
		List<Object> other = choose(RAM2, true);
		Ui.run(SPECIFIC, new File(dir, "src/other.c"));
		String script = Ui.read(new File(dir, "Ld/Link.ld"));
		assertTrue(script, script.contains("\t\t*main.o" + TEXT) && script.contains("\t\t*other.o" + TEXT));

		List<Object> main = choose("<default>", false);
		Ui.run(SPECIFIC, new File(dir, "src/main.c"));
		assertEquals(Arrays.asList("<default>", RAM), Arrays.asList(other.get(1), main.get(1)));
		script = Ui.read(new File(dir, "Ld/Link.ld"));
		assertFalse(script, script.contains("main.o") || script.contains("RAM_tf"));
		assertTrue(script, script.contains("\t\t*other.o" + TEXT + "\t\t. = ALIGN(4);\r\n\t} >RAM2 AT>RAM2"));
		assertEquals(RISCV, Ui.read(new File(dir, "Startup/startup.S")));
	}

	@Test
	public void movesEveryObjectOfALibraryArchive() throws Throwable {
		File dir = project(RISCV);
		new File(dir, "lib").mkdirs();
		Files.copy(getClass().getResourceAsStream("/libfoo.a"), new File(dir, "lib/libfoo.a").toPath());
		List<Object> seen = choose(RAM, false);
		Ui.run(SPECIFIC, new File(dir, "lib/libfoo.a"));
		assertTrue(seen.get(2).toString().contains("foo.o, a_rather_long_object_name.o"));
		String script = Ui.read(new File(dir, "Ld/Link.ld"));
		assertTrue(script, script.contains("\t\t*a_rather_long_object_name.o" + TEXT + "\t\t. = ALIGN(4);\r\n\t\t*foo.o" + TEXT));
	}

	@Test
	public void warnsWithoutAScriptOrItsMemoryRegions() throws Throwable {
		File dir = project(RISCV);
		Ui.write(new File(dir, "Ld/Link.ld"), "SECTIONS\n{\n\t.text :\n\t{\n\t} >FLASH\n}\n");
		assertTrue(Ui.warning(SPECIFIC, new File(dir, "src/main.c")).contains(Messages.LDGeneralHandler_WarningNoValidMemory));
		new File(dir, "Ld/Link.ld").delete();
		assertTrue(Ui.warning(SPECIFIC, new File(dir, "src/main.c")).contains(Messages.LDGeneralHandler_WarningLdNotFound));
	}
}
