/*
 * Runs the toolbar intro command with the given locale and launcher-name properties and compares
 * the URL that the browser prints: zh_CN under JalriBex Studio expects the Chinese page with a
 * contents position, en_US under Eclipse the English one.
 */
package com.jalribex.editor.ld.handlers;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ToolbarIntroHandlerTest {
	private static final String TOPIC = "Browser opened: http://127.0.0.1:8081/help/index.jsp?topic=%2Fcom.jalribex.doc.user%2F";

	private String help(String nl, String appName) throws Throwable {
		System.setProperty("osgi.nl", nl);
		System.setProperty("eclipse.launcher.name", appName);
		// Trim removes the line end that println adds after the URL.
		return Ui.run("com.jalribex.editor.ld.commands.toolbarIntro", new File(".")).trim();
	}

	@Test
	public void opensTheChinesePageWithItsContentsEntryInTheProduct() throws Throwable {
		assertEquals(TOPIC + "JalriBex_Help_V160%2F4.2%2520Shortcut%2520Toolbar.htm&cp=2_4_1", help("zh_CN", "JalriBex Studio"));
	}

	@Test
	public void opensTheEnglishPageForAnyOtherLocale() throws Throwable {
		assertEquals(TOPIC + "JalriBex_Help_V160_En%2F4.2%2520Shortcut%2520Toolbar.htm", help("en_US", "Eclipse"));
	}
}
