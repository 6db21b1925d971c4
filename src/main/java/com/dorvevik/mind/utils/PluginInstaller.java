package com.dorvevik.mind.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.task.ImageDownloadTask;

import java.io.File;

/**
 * Offers to install a plugin app (the scheduled-SMS sender): asks first, then downloads the
 * package to saveFile and hands it to the system installer.
 */
public class PluginInstaller {

    /** Where the scheduled-SMS plugin is downloaded from, under the API's base address. */
    public static final String DOWNLOAD_URL = ApiConfig.getBaseUrl() + "a/v1/plugin/sms_plugin.apk";

    /** Told how the download went. */
    public interface Callback {
        void onDownloaded(File apk);

        void onFailed(String msg);
    }

    private final Activity activity;
    private final String url;
    private final File saveFile;
    private final Callback callback;

    public PluginInstaller(Activity activity, String title, String message, String url, String saveFile,
                           Callback callback) {
        this.activity = activity;
        this.url = url;
        this.saveFile = new File(saveFile);
        this.callback = callback;
        DialogUtils.showConfirmDialog(activity, title, message, "立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download();
            }
        }, "取消", null);
    }

    void download() {
        Toast.makeText(activity, "正在下载插件...", Toast.LENGTH_SHORT).show();
        File dir = saveFile.getParentFile();
        new ImageDownloadTask(url, dir == null ? activity.getCacheDir().getAbsolutePath() : dir.getAbsolutePath(),
                saveFile.getName(), new ImageDownloadTask.ImageDownloadTaskListener() {
            @Override
            public void onFileSaved(File file) {
                if (callback != null) {
                    callback.onDownloaded(file);
                }
                install(file);
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(activity, "插件下载失败", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        }).execute();
    }

    void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // from Android 7 the installer reads the package through a content URI it is granted
            intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "com.dorvevik.mind.fileprovider", apk)
                    : Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "安装包已下载到" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }
}
