package com.jalribex.editor.ld.handlers;

import org.eclipse.jface.dialogs.DialogMessageArea;

/**
 * The message line under the tables of LDGeneralDialog, where cell and row errors are shown.
 */
public class LDDialogMessageArea extends DialogMessageArea {
}
