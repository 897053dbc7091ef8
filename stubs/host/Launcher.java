package host;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host IDE's start: it opens the workbench window, selects a file or project
 * folder in the Project Explorer, and runs the handler that plugin.xml registers for a command.
 * Usage: Launcher COMMAND_ID PATH
 */
public class Launcher {
	public static void main(String[] args) throws Exception {
		if (System.getProperty("osgi.nl") == null) {
			System.setProperty("osgi.nl", Locale.getDefault().toString());
		}
		if (System.getProperty("eclipse.launcher.name") == null) {
			System.setProperty("eclipse.launcher.name", "Eclipse");
		}
		run(args[0], new File(args[1]));
		Display.getDefault().dispose();
	}

	public static void run(String commandId, File path) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow();
		NavigatorContentService contentService = (NavigatorContentService) Adapters.adapt(
				window.getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer"), INavigatorContentService.class);
		Object element = getElement(path.getAbsoluteFile());
		contentService.getViewer().setSelection(
				element == null ? TreeSelection.EMPTY : new TreeSelection(new TreePath(new Object[] { element })));
		getHandler(commandId).execute(new ExecutionEvent(Collections.emptyMap(), null, null));
	}

	/**
	 * The project is the folder at or above the path that holds .cproject. Its own folder selects
	 * the project, a C, C++ or assembler source a C element, and any other file a workspace file.
	 */
	private static Object getElement(File path) {
		File folder = path;
		while (folder != null && !new File(folder, ".cproject").exists()) {
			folder = folder.getParentFile();
		}
		if (folder == null) {
			return null;
		}
		IProject project = new IProject(folder);
		if (path.equals(folder)) {
			return project;
		}
		if (path.getName().matches(".*\\.(c|cc|cpp|h|hpp|s|S|asm)")) {
			return new ICElement() {
				public URI getLocationURI() {
					return path.toURI();
				}

				public ICProject getCProject() {
					return () -> project;
				}
			};
		}
		return project.getFile(folder.toPath().relativize(path.toPath()).toString());
	}

	private static IHandler getHandler(String commandId) throws Exception {
		NodeList handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Launcher.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("handler");
		for (int i = 0; i < handlers.getLength(); i++) {
			Element handler = (Element) handlers.item(i);
			if (commandId.equals(handler.getAttribute("commandId"))) {
				return (IHandler) Class.forName(handler.getAttribute("class")).getDeclaredConstructor().newInstance();
			}
		}
		throw new IllegalArgumentException("plugin.xml has no handler for " + commandId);
	}
}
