package com.dorvevik.mind.utils;

import android.content.DialogInterface;

/**
 * A dialog button that runs onEvent when pressed.
 */
public abstract class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public abstract void onEvent();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onEvent();
    }
}
