package com.jalribex.editor.ld.handlers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import host.Launcher;

/**
 * Makes project folders for the tests and drives the dialogs that a command opens.
 */
class Ui {
	static final String LINK = "ENTRY( _start )\n\nMEMORY\n{\n"
			+ "\tFLASH (rx) : ORIGIN = 0x00000000, LENGTH = 224K\n"
			+ "\tRAM (xrw) : ORIGIN = 0x20000000, LENGTH = 64K\n"
			+ "\tRAM2 (xrw) : ORIGIN = 0x20010000, LENGTH = 0x8000\n}\n\n"
			+ "SECTIONS\n{\n\t.text :\n\t{\n\t\t*(.text)\n\t} >FLASH AT>FLASH\n}\n";
	private static Throwable failure;

	/**
	 * A project folder whose .cproject names Ld/Link.ld, with the given script and src/main.c.
	 * The ARM toolchain's ids hold "gnuarmeclipse", the RISC-V one's "gnumcueclipse".
	 */
	static File project(File dir, boolean arm, boolean libsOption, String script) throws IOException {
		String id = arm ? "ilg.gnuarmeclipse.managedbuild.cross" : "ilg.gnumcueclipse.managedbuild.cross.riscv";
		write(new File(dir, ".cproject"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cproject><configuration>"
				+ "<tool id=\"" + id + ".tool.c.linker.1\"><option id=\"" + id + ".option.c.linker.scriptfile.2\">"
				+ "<listOptionValue builtIn=\"false\" value=\"&quot;${workspace_loc:/${ProjName}/Ld/Link.ld}&quot;\"/></option>"
				+ (libsOption ? "<option id=\"" + id + ".option.c.linker.libs.3\">"
						+ "<listOptionValue builtIn=\"false\" value=\"printf\"/></option>" : "")
				+ "</tool></configuration></cproject>\n");
		write(new File(dir, "Ld/Link.ld"), script);
		write(new File(dir, "src/main.c"), "int main(void) { return 0; }\n");
		return dir;
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the command from the start and returns what it printed. What a step threw is thrown
	 * here.
	 */
	static String run(String commandId, File path) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Launcher.run(commandId, path);
		} finally {
			System.setOut(out);
		}
		Throwable thrown = failure;
		failure = null;
		if (thrown != null) {
			throw thrown;
		}
		return bytes.toString();
	}

	/**
	 * Runs the step on the shell with this title once it opens. A step that throws closes it.
	 */
	static void when(String title, Consumer<Shell> step) {
		Display display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			int tries = 200;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						try {
							step.accept(shell);
						} catch (Throwable t) {
							failure = t;
							shell.close();
						}
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/**
	 * The warning that the command shows, or null when it shows none.
	 */
	static String warning(String commandId, File path) throws Throwable {
		String[] warning = new String[1];
		when(com.jalribex.editor.ld.Messages.LDGeneralHandler_Warning, shell -> {
			warning[0] = text(shell);
			press(shell, "OK");
		});
		run(commandId, path);
		return warning[0];
	}

	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * The texts of the shell's labels and text fields, a line each. A text field's tooltip holds
	 * its whole text where the field shows it shortened.
	 */
	static String text(Shell shell) {
		StringBuilder text = new StringBuilder();
		find(shell, Label.class).forEach(label -> text.append(label.getText()).append('\n'));
		find(shell, Text.class).forEach(field -> text.append(field.getText()).append('\n').append(field.getToolTipText()).append('\n'));
		return text.toString();
	}

	static Button button(Shell shell, String text, int index) {
		return find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).skip(index).findFirst().get();
	}

	static void press(Shell shell, String text) {
		press(shell, text, 0);
	}

	/**
	 * Presses the button with this text, counting from 0 where several have it.
	 */
	static void press(Shell shell, String text, int index) {
		button(shell, text, index).notifyListeners(SWT.Selection, new Event());
	}

	static void check(Button checkBox, boolean selected) {
		checkBox.setSelection(selected);
		checkBox.notifyListeners(SWT.Selection, new Event());
	}

	static void doubleClick(Table table, int row, int column) {
		while (table.getDisplay().readAndDispatch()) {
		}
		Rectangle bounds = table.getItem(row).getBounds(column);
		Event event = new Event();
		event.x = bounds.x + 5;
		event.y = bounds.y + bounds.height / 2;
		event.button = 1;
		table.notifyListeners(SWT.MouseDoubleClick, event);
	}

	/**
	 * Types the value into the cell's editor, opening it unless one with an error is open, and
	 * presses Enter.
	 */
	static void edit(Table table, int row, int column, String value) {
		doubleClick(table, row, column);
		Text editor = find(table, Text.class).get(0);
		editor.setText(value);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		editor.notifyListeners(SWT.KeyUp, enter);
	}
}
