package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the dialog library, which no registry serves: a dialog button's listener. Returning
 * true keeps the dialog open; false lets it close.
 */
public interface OnDialogButtonClickListener {

    boolean onClick(BaseDialog baseDialog, View v);
}
