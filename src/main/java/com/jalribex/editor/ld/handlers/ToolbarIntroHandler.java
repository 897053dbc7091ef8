/*
 * Opens the shortcut-toolbar help topic in a workbench browser. It starts the help web app and
 * builds a local URL from that server's host and port. The Chinese or English topic is chosen from
 * the osgi.nl property, and a cp parameter is added only under one launcher name. Any failure
 * while starting or opening ends in an error dialog.
 */
package com.jalribex.editor.ld.handlers;

import com.jalribex.editor.ld.Messages;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.help.internal.server.WebappManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class ToolbarIntroHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchBrowserSupport support  = PlatformUI.getWorkbench().getBrowserSupport();
		// Only an exact zh_CN locale gets the Chinese topic; any other value, including zh_TW,
		// gets the English one.
		boolean isZh = System.getProperty("osgi.nl").equals("zh_CN");
		try {
			// Started before the URL is built, since the host and port come from the running help
			// server.
			WebappManager.start("help");
			String url = "";
			String appName = System.getProperty("eclipse.launcher.name");
			// Calling equalsIgnoreCase on the literal sends a null launcher name to the else
			// branch instead of throwing.
			if("JalriBex Studio".equalsIgnoreCase(appName)) {
				if(isZh) {
					url = "http://"+ WebappManager.getHost()+":"+WebappManager.getPort()+"/help/"
							+ "index.jsp?topic=%2Fcom.jalribex.doc.user%2FJalriBex_Help_V160%2F4.2%2520Shortcut%2520Toolbar.htm&cp=2_4_1";
				}else {
					url = "http://"+ WebappManager.getHost()+":"+WebappManager.getPort()+"/help/"
							+ "index.jsp?topic=%2Fcom.jalribex.doc.user%2FJalriBex_Help_V160_En%2F4.2%2520Shortcut%2520Toolbar.htm&cp=0_4_1";
				}
			}else {
				if(isZh) {
					url = "http://"+ WebappManager.getHost()+":"+WebappManager.getPort()+"/help/"
							+ "index.jsp?topic=%2Fcom.jalribex.doc.user%2FJalriBex_Help_V160%2F4.2%2520Shortcut%2520Toolbar.htm";
				}else {
					url = "http://"+ WebappManager.getHost()+":"+WebappManager.getPort()+"/help/"
							+ "index.jsp?topic=%2Fcom.jalribex.doc.user%2FJalriBex_Help_V160_En%2F4.2%2520Shortcut%2520Toolbar.htm";
				}
			}
			// The browser gets location and navigation bars; its name and tooltip are left null.
			support.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR, "org.eclipse.ui.browser", //$NON-NLS-1$
					null, null).openURL(new URL(url));
		} catch (Exception e1) {
			// The failure is printed and shown to the user; the command still returns null.
			e1.printStackTrace();
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.ToolbarIntroMenuDelegate_0, Messages.ToolbarIntroMenuDelegate_8);
		}
		return null;
	}
}
