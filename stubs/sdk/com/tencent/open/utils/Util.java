// Stand-in for the QQ open SDK's helper com.tencent.open.utils.Util: showAlert shows a simple alert dialog.
package com.tencent.open.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

    private Util() {
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
