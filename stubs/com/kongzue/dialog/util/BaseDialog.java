package com.kongzue.dialog.util;

/**
 * Stand-in for the dialog library, which no registry serves: the type its button listeners are
 * handed.
 */
public abstract class BaseDialog {
}
