/*
 * Tests LDContentParser on files in a temporary folder. getLDPath and getLDRelativePath must find
 * the script named in .cproject, parseLD must read the MEMORY regions, and writeLD must replace
 * only the MEMORY block. The cproject helper builds the smallest .cproject with one
 * listOptionValue holding the given value. ldPath pairs that file with a script at Ld/Link.ld in a
 * folder of its own and resolves it through an IProject built on that folder.
 */
package com.jalribex.editor.ld;

import static org.junit.Assert.assertEquals;

import com.jalribex.editor.ld.editors.LDConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LDContentParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String cproject(String value) {
		// The value goes into the XML as given, so callers pass the &quot; entities as they appear
		// in a real .cproject.
		return "<cproject><option><listOptionValue builtIn=\"false\" value=\"" + value + "\"/></option></cproject>";
	}

	private File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private String ldPath(String name, String value) throws Exception {
		// Each call needs a new folder name, because TemporaryFolder.newFolder fails on a name it
		// already made.
		File dir = tmp.newFolder(name);
		write(new File(dir, ".cproject"), cproject(value));
		write(new File(dir, "Ld/Link.ld"), "MEMORY\n{\n}\n");
		return LDContentParser.getLDPath(new IProject(dir));
	}

	@Test
	public void getLDPathFindsTheScriptInEachForm() throws Exception {
		File root = tmp.getRoot();
		// A plain ".ld" value resolves against the project folder even though no A/.ld file
		// exists, so getLDPath returns the path without checking for a file.
		assertEquals(new File(root, "A/.ld").getPath(), ldPath("A", ".ld"));
		// A quoted "../Ld/Link.ld" is resolved from a folder one level below the project, giving
		// B/Ld/Link.ld; the workspace_loc form with ${ProjName} resolves to the project folder
		// itself.
		assertEquals(new File(root, "B/Ld/Link.ld").getPath(), ldPath("B", "&quot;../Ld/Link.ld&quot;"));
		assertEquals(new File(root, "C/Ld/Link.ld").getPath(),
				ldPath("C", "&quot;${workspace_loc:/${ProjName}/Ld/Link.ld}&quot;"));
	}

	@Test
	public void getLDRelativePathReadsTheRootCprojectOfAZip() throws Exception {
		File zip = tmp.newFile("project.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The nested sub/.cproject is written first, so the result shows that only the root
			// entry is read; the path comes back project-relative with forward slashes.
			out.putNextEntry(new ZipEntry("sub/.cproject"));
			out.write(cproject("Other.ld").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(".cproject"));
			out.write(cproject("&quot;${workspace_loc:/${ProjName}/Ld/Link.ld}&quot;").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("Ld/Link.ld", LDContentParser.getLDRelativePath(zip));
	}

	@Test
	public void parseLDReadsTheRegionsOfTheMemoryBlock() throws Exception {
		// The commented-out BOOT region must be skipped. The lengths 1M and 64K must come back as
		// 0x100000 (1048576) and 0x10000 (65536), while the hex 0x8000 is kept. isFlash must be
		// true for FLASH only, since RAM and CCM after it are false.
		File ld = write(tmp.newFile("Link.ld"), "MEMORY\n{\n"
				+ "\tFLASH (rx) : ORIGIN = 0x00000000, LENGTH = 1M\n"
				+ "\t/*\n\tBOOT (rx) : ORIGIN = 0x00100000, LENGTH = 4K\n\t*/\n"
				+ "\tRAM (xrw) : ORIGIN = 0x20000000, LENGTH = 64K\n"
				+ "\tCCM (rw) : ORIGIN = 0x20010000, LENGTH = 0x8000\n}\n");
		ArrayList<String> regions = new ArrayList<>();
		for (LDConfig config : LDContentParser.parseLD(ld)) {
			regions.add(config.getName() + " " + config.getPermission() + " " + config.getAddress() + " "
					+ config.getLength() + " " + config.isFlash());
		}
		assertEquals(Arrays.asList("FLASH rx 0x00000000 0x100000 true", "RAM xrw 0x20000000 0x10000 false",
				"CCM rw 0x20010000 0x8000 false"), regions);
	}

	@Test
	public void writeLDReplacesTheMemoryBlockAndKeepsTheRest() throws Exception {
		File ld = write(tmp.newFile("Link.ld"), "ENTRY( _start )\nMEMORY\n{\n"
				+ "\tFLASH (rx) : ORIGIN = 0x00000000, LENGTH = 1M\n}\nSECTIONS\n{\n\t.text : { *(.text) } >FLASH\n}\n");
		LDContentParser.writeLD(ld, new ArrayList<>(Arrays.asList(new LDConfig("FLASH", "rx", "0x0", "0x8000", true),
				new LDConfig("RAM", "rw", "0x20000000", "0x2000", false))));
		// Only the MEMORY block is rebuilt, with CRLF endings, two-space indent and " , " between
		// origin and length. The text before and after it, including the "\n" after the closing
		// brace, keeps its own line endings.
		assertEquals("ENTRY( _start )\nMEMORY\r\n{\r\n  FLASH (rx) : ORIGIN = 0x0 , LENGTH = 0x8000\r\n"
				+ "  RAM (rw) : ORIGIN = 0x20000000 , LENGTH = 0x2000\r\n}\nSECTIONS\n{\n\t.text : { *(.text) } >FLASH\n}\n",
				new String(Files.readAllBytes(ld.toPath()), StandardCharsets.UTF_8));
	}
}
