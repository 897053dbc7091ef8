package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the host's (CDT's) library archive reader. It reads the member names of a real
 * "ar" archive: each member has a 60-byte header whose first 16 bytes hold "name/", or "/N" for a
 * name at offset N of the GNU long-name table "//". The symbol table "/" is no member.
 */
public class ElfBinaryArchive {
	private final List<IBinaryParser.IBinaryObject> objects = new ArrayList<>();

	public ElfBinaryArchive(IBinaryParser parser, IPath path) throws IOException {
		String text = new String(Files.readAllBytes(path.toFile().toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("!<arch>\n")) {
			throw new IOException(path + " is not an archive");
		}
		String longNames = "";
		int pos = 8;
		while (pos + 60 <= text.length()) {
			String name = text.substring(pos, pos + 16).trim();
			int size = Integer.parseInt(text.substring(pos + 48, pos + 58).trim());
			if (name.equals("//")) {
				longNames = text.substring(pos + 60, pos + 60 + size);
			} else if (!name.equals("/")) {
				if (name.startsWith("/")) {
					int offset = Integer.parseInt(name.substring(1));
					name = longNames.substring(offset, longNames.indexOf('/', offset));
				} else if (name.endsWith("/")) {
					name = name.substring(0, name.length() - 1);
				}
				String memberName = name;
				objects.add(() -> memberName);
			}
			// Member data is padded to an even length.
			pos += 60 + size + size % 2;
		}
	}

	public IBinaryParser.IBinaryObject[] getObjects() {
		return objects.toArray(new IBinaryParser.IBinaryObject[0]);
	}
}
