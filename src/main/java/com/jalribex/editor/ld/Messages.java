/*
 * Binds localized UI strings for the linker-script dialogs, the permission editor, the command
 * handlers and a toolbar menu to public static fields. The static initializer hands the bundle
 * name and this class to NLS.initializeMessages. That call fills each field from the properties
 * key of the same name, so a field without a matching key does not get its text from the bundle.
 */
package com.jalribex.editor.ld;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves it on the class path, adding locale
	 * suffixes.
	 */
	private static final String BUNDLE_NAME = "com.jalribex.editor.ld.messages";
	public static String LDGeneralDialog_0;
	public static String LDGeneralDialog_1;
	public static String LDGeneralDialog_2;
	public static String LDGeneralDialog_3;
	public static String LDGeneralDialog_4;
	public static String LDGeneralDialog_5;
	public static String LDGeneralDialog_Libraries;
	public static String LDGeneralDialog_OpenLinkScript0;
	public static String LDGeneralDialog_OpenLinkScript1;
	public static String LDGeneralDialog_Title;
	/**
	 * Keys must match field names exactly, so the properties file has to use this spelling, and
	 * the same holds for the next field.
	 */
	public static String LDGenearlDialog_RO;
	public static String LDGenearlDialog_RW;
	public static String LDGeneralDialog_Add;
	public static String LDGeneralDialog_Delete;
	public static String LDGeneralDialog_BrowseLD;
	public static String LDGeneralDialog_Description;
	public static String LDGeneralDialog_Name;
	public static String LDGeneralDialog_Desc;
	public static String LDGeneralDialog_Permission;
	public static String LDGeneralDialog_Address;
	public static String LDGeneralDialog_Length;
	public static String LDGeneralDialog_EnterName;
	public static String LDGeneralDialog_SelectPermission;
	public static String LDGeneralDialog_EnterAddress;
	public static String LDGeneralDialog_EnterLength;
	public static String LDGeneralDialog_Question;

	public static String LDGeneralDialog_QuestionDelete;

	public static String LDGeneralDialog_NameFormatError;
	
	public static String LDGeneralDialog_PermissionFormatError;
	
	public static String LDGeneralDialog_AddressFormatError;

	public static String LDGeneralDialog_LengthFormatError;
	
	public static String LDGeneralDialog_Row;
	
	public static String LDGeneralHandler_Warning;

	public static String LDGeneralHandler_WarningProjectNotFound;
	
	public static String LDGeneralHandler_WarningLdNotFound;
	
	public static String LDGeneralHandler_WarningNoValidMemory;
	
	public static String LDGeneralHandler_WarningNotSupport;

	public static String LDGeneralPermission_Title;
	
	public static String LDGeneralPermission_Permission;
	
	public static String LDGeneralPermission_Executable;

	public static String LDGeneralPermission_Readable;

	public static String LDGeneralPermission_Writable;

	public static String LDGeneralHandler_Question;

	public static String LDGeneralHandler_linkNotice;

	public static String LDSpecificDialog_Title;
	public static String LDSpecificDialog_Message;
	public static String LDSpecificDialog_RunInRegion;

	public static String ToolbarIntroMenuDelegate_0;

	public static String ToolbarIntroMenuDelegate_1;

	public static String ToolbarIntroMenuDelegate_8;
	
	
	static {
		// Runs once when the class is first initialized, before any field can be read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
