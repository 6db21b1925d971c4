// Stand-in for GrowingIO's VdsAgent. Its build plugin replaced some framework calls in the app with calls
// here: showDialog, showToast, showAsDropDown, showAtLocation and setWebChromeClient do that action. The
// other calls only reported clicks, menu items and fragment changes to the tracker: they do nothing.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

public class VdsAgent {

    private VdsAgent() {
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showAsDropDown(PopupWindow popup, View anchor) {
        popup.showAsDropDown(anchor);
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff) {
        popup.showAsDropDown(anchor, xoff, yoff);
    }

    public static void showAtLocation(PopupWindow popup, View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    // Tracking only.

    public static void handleClickResult(Boolean handled) {
    }

    public static void onClick(Object owner, View view) {
    }

    public static void onOptionsItemSelected(Object owner, MenuItem item) {
    }

    public static void onItemClick(Object owner, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onNewIntent(Object owner, Intent intent) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
