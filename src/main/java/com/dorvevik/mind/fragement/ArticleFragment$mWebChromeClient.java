package com.dorvevik.mind.fragement;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorvevik.mind.utils.DialogUtils;

public class ArticleFragment$mWebChromeClient extends WebChromeClient {
    final ArticleFragment fragment;

    public ArticleFragment$mWebChromeClient(ArticleFragment articleFragment) {
        fragment = articleFragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            fragment.pageLoaded = true;
            fragment.progressBar.setVisibility(View.GONE);
        } else {
            if (fragment.progressBar.getVisibility() == View.GONE) {
                if (fragment.showProgress) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            fragment.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        DialogUtils.askLocation(fragment.getActivity(), origin, callback);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    public void openFileChooser(ValueCallback uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        fragment.filePathCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(i, "选择图片"), 1);
    }

    public void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
        openFileChooser(filePathCallback, "");
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
            FileChooserParams params) {
        openFileChooser(DialogUtils.forFileInput(callback), "");
        return true;
    }
}
