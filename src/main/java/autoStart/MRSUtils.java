package autoStart;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;

public class MRSUtils {
	/**
	 * True when the project's .cproject is built with the GNU ARM cross toolchain, whose ids hold
	 * "gnuarmeclipse". The RISC-V toolchain's ids hold "gnumcueclipse" instead.
	 */
	public static boolean isARM(IProject project) {
		File cpjFile = new File(project.getLocation().toOSString() + File.separator + ".cproject");
		try {
			return new String(Files.readAllBytes(cpjFile.toPath()), "UTF-8").contains("gnuarmeclipse");
		} catch (Exception e) {
			// A project without a readable .cproject is taken as RISC-V.
			return false;
		}
	}
}
