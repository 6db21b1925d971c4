package com.dorvevik.mind.utils;

import android.content.DialogInterface;

/**
 * A button of a DialogUtils dialog.
 */
public interface DialogConfirmListener extends DialogInterface.OnClickListener {
}
