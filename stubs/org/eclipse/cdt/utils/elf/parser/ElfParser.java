package org.eclipse.cdt.utils.elf.parser;

import org.eclipse.cdt.core.IBinaryParser;

/**
 * Stand-in for the host's (CDT's) ELF binary parser.
 */
public class ElfParser implements IBinaryParser {
}
