/*
 * Takes a name typed by the user and sends it, with the order id from the intent, to
 * ApiClient.checkVictimName, then shares the returned card to WeChat through ShareHelper. The
 * card's picture serves as the thumbnail. It is downloaded into shareDir and its path kept in
 * extras under "thumbUrl", so a later share of the same picture skips the download.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ShareCardInfo;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.io.File;
import java.util.HashMap;

public class ChooseVictimActivity extends BaseActivity {

    /**
     * A fixed folder on external storage where thumbnails are saved.
     */
    private static final String shareDir = Environment.getExternalStorageDirectory().toString() + "/365shengri/share/";

    HashMap<String, String> extras = new HashMap<>();
    ShareHelper shareHelper;
    ShareCardInfo victim;
    /**
     * Set when the name is submitted; a missing order id becomes an empty string.
     */
    String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = ThemeUtils.getThemeResId(getApplicationContext());
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosevictim);
        shareHelper = new ShareHelper();
        String orderId = getIntent().getStringExtra("orderId");
        EditText regex = (EditText) findViewById(R.id.vicName);
        findViewById(R.id.btnvic).setOnClickListener
                (new SubmitClickListener(this, regex, orderId));
    }

    private void submitVictim(String vicName, String vicRegex) {
        ApiClient.checkVictimName(vicName, vicRegex, new VictimCallback(this));
    }

    private void shareCard(ShareCardInfo cardInfo) {
        // When isWeChatInstalled returns false, only a toast is shown.
        if (!isWeChatInstalled()) {
            showShortToast("微信未安装");
        } else {
            ShareContent shareContent = new ShareContent();
            shareContent.setUrl(cardInfo.getUrl());
            shareContent.setTitle(cardInfo.getTitle());
            shareContent.setText(cardInfo.getText());
            String imageUrl = cardInfo.getImageUrl();
            shareContent.setScene(-1);
            // The cached file is reused only if it still exists and its name comes from this
            // picture's URL. An image URL whose hashCode is 42 needs a path ending in "/t42.jpg";
            // a negative hash gives e.g. "/t-42.jpg".
            if (extras.containsKey("thumbUrl") && isFileExists(extras.get("thumbUrl"))
                    && extras.get("thumbUrl").endsWith("/t" + imageUrl.hashCode() + ".jpg")) {
                shareContent.setThumbPath(extras.get("thumbUrl"));
                shareHelper.shareToWeixin(shareContent, ChooseVictimActivity.this, true);
            } else {
                shareImage(shareContent, imageUrl);
            }
        }
    }

    public boolean isFileExists(String url) {
        // A path for which StringUtils.isBlank is true counts as missing.
        return StringUtils.isBlank(url) ? false : new File(url).exists();
    }

    private boolean isWeChatInstalled() {
        return PayHelper.a(this).a();
    }

    // 下载图片到分享目录
    public void shareImage(final ShareContent shareContent, String imageUrl) {
        // The file name follows the same "t" + hashCode + ".jpg" rule that shareCard checks.
        new ImageDownloadTask(imageUrl + "?imageslim", shareDir, "t" + imageUrl.hashCode() + ".jpg",
                new ImageDownloadCallback(this, shareContent)).execute();
    }

    /** Sends the name typed in (with the order it belongs to) to be checked. */
    static class SubmitClickListener implements android.view.View.OnClickListener {
        final ChooseVictimActivity a;
        final EditText input;
        final String orderId;

        SubmitClickListener(ChooseVictimActivity a, EditText input, String orderId) {
            this.a = a;
            this.input = input;
            this.orderId = orderId;
        }

        @Override
        public void onClick(android.view.View v) {
            String name = input.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                a.showShortToast("请输入TA的名字");
                return;
            }
            // The order id is stored on the activity and passed as checkVictimName's second
            // argument.
            a.orderId = orderId == null ? "" : orderId;
            a.submitVictim(name, a.orderId);
        }
    }

    /** The card made for the name: shared to WeChat. */
    static class VictimCallback extends com.dorvevik.mind.api.ApiCallback {
        final ChooseVictimActivity a;

        VictimCallback(ChooseVictimActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoading();
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.dismissLoadingDialog();
            // The response is parsed with Gson and kept in victim before sharing.
            a.victim = new com.google.gson.Gson().fromJson(data.toString(), ShareCardInfo.class);
            a.shareCard(a.victim);
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            a.showShortToast(msg);
        }
    }

    /** The downloaded picture becomes the share's thumbnail, kept for the next share. */
    static class ImageDownloadCallback extends ImageDownloadTask.ImageDownloadTaskListener {
        final ChooseVictimActivity a;
        final ShareContent content;

        ImageDownloadCallback(ChooseVictimActivity a, ShareContent content) {
            this.a = a;
            this.content = content;
        }

        @Override
        public void onFileSaved(File file) {
            // The path is stored before sharing, so the next shareCard can reuse this file.
            a.extras.put("thumbUrl", file.getPath());
            content.setThumbPath(file.getPath());
            a.shareHelper.shareToWeixin(content, a, true);
        }

        @Override
        public void onFailed(String msg) {
            a.showShortToast(msg);
        }
    }
}
