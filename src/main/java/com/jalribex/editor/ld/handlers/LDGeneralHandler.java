/*
 * Runs the command that edits a project's linker script. It finds the project from the Project
 * Explorer selection, asks LDContentParser for the script path, and opens LDGeneralDialog on the
 * parsed MEMORY regions. It stops with a warning when there is no project, no script file, a
 * script named CH56X.ld, or no parsed region. The regions are written back with writeLD only after
 * the dialog closes with OK, reports a change, and the user answers Yes. The script is then shown
 * in an editor, and every path returns null.
 */
package com.jalribex.editor.ld.handlers;

import com.jalribex.editor.ld.LDContentParser;
import com.jalribex.editor.ld.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Opens LDGeneralDialog on the linker script of the project selected in Project Explorer, and
 * writes the edited MEMORY regions back into the script when the user agrees.
 */
public class LDGeneralHandler extends AbstractHandler {
	/**
	 * The checks run in a fixed order and each warning ends the command. The file must exist
	 * before its name is compared, so a missing CH56X.ld is reported as not found rather than
	 * unsupported.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The active window's shell parents every warning, the question and the dialog.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IProject project = getSelectionProject();
		if (project == null) {
			MessageDialog.openWarning(shell, Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningProjectNotFound);
			return null;
		}
		String ldPath = null;
		// An exception from getLDPath leaves ldPath null, so it ends in the same not-found warning
		// as a missing file.
		try {
			ldPath = LDContentParser.getLDPath(project);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ldPath == null || ldPath.isEmpty() || !new File(ldPath).exists()) {
			MessageDialog.openWarning(shell, Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningLdNotFound);
			return null;
		}
		File ldFile = new File(ldPath);
		// Only the file name is compared, exactly and with case, so a script of that name in any
		// folder is refused.
		if (ldFile.getName().equals("CH56X.ld")) {
			MessageDialog.openWarning(shell, Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningNotSupport);
			return null;
		}
		ArrayList<?> ldConfigList = null;
		// A parse failure leaves the list null and gives the same warning as a script with no
		// MEMORY region.
		try {
			ldConfigList = LDContentParser.parseLD(ldFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ldConfigList == null || ldConfigList.isEmpty()) {
			MessageDialog.openWarning(shell, Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningNoValidMemory);
			return null;
		}

		LDGeneralDialog dialog = new LDGeneralDialog(shell, ldFile);
		// The project is set before open, as the tests' open helper also does; the dialog writes
		// its library choices to that project's .cproject.
		dialog.setProject(project);
		// Library choices are already in .cproject once the dialog closes with OK; only the
		// memory regions wait for the user's consent.
		if (dialog.open() == Window.OK && dialog.isModified()
				&& MessageDialog.openQuestion(shell, Messages.LDGeneralHandler_Question, Messages.LDGeneralHandler_linkNotice)) {
			try {
				// Setting the editor's own input again makes an editor that was already open on
				// the script show the text writeLD just wrote.
				LDContentParser.writeLD(ldFile, dialog.getLdConfigList());
				IFileStore fileStore = EFS.getLocalFileSystem().getStore(ldFile.toURI());
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				final TextEditor editor = (TextEditor) IDE.openInternalEditorOnFileStore(page, fileStore);
				editor.setInput(editor.getEditorInput());
			} catch (Exception e) {
				// A failure while writing or opening the editor is only printed, and the command
				// still returns null.
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the project of the first element selected in Project Explorer: the project itself,
	 * or the project of a selected file or C element. Null when there is none.
	 */
	private IProject getSelectionProject() {
		// findView gives null when Project Explorer is not open in the active page, which ends in
		// the project-not-found warning.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		if (part == null) {
			return null;
		}
		// The adapter is cast to the navigator's internal content service to reach getViewer and
		// its selection.
		NavigatorContentService contentService = (NavigatorContentService) Adapters.adapt(part, INavigatorContentService.class);
		Object selection = contentService == null ? null : contentService.getViewer().getSelection();
		if (!(selection instanceof TreeSelection)) {
			return null;
		}
		// Only the first selected element counts, and the rest of a multi-selection is ignored.
		Object element = ((TreeSelection) selection).getFirstElement();
		if (element instanceof IProject) {
			return (IProject) element;
		} else if (element instanceof IFile) {
			return ((IFile) element).getProject();
		} else if (element instanceof ICElement) {
			return ((ICElement) element).getCProject().getProject();
		}
		// Any other element type gives null, which execute reports as no project found.
		return null;
	}
}
