package com.dorvevik.mind.utils;

import android.content.DialogInterface;

/**
 * Told when a DialogUtils dialog goes away (a button, back or a touch outside).
 */
public interface DialogCancelListener extends DialogInterface.OnDismissListener {
}
