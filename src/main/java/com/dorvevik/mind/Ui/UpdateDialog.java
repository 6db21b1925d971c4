/*
 * Builds the update prompt from the server settings JSON and, when the download button is tapped,
 * fetches the package through ApiClient. Progress is shown as a percentage on that same button,
 * and the system installer opens once the download is done. For optional updates it adds a "later"
 * button and a checkbox that writes the "force" preference read by SplashActivity. show() must run
 * first, because it creates dialog and progressText, which the dismiss listeners and downloadApk
 * rely on.
 */
package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.DownloadProgressListener;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.io.File;

import org.json.JSONObject;

public class UpdateDialog {
    private AlertDialog.Builder builder;
    public AlertDialog dialog;
    private TextView progressText;

    /**
     * context must be a BaseFragmentActivity, since both result callbacks cast it to show a toast;
     * any other context type fails the cast when a result arrives.
     */
    private void downloadApk(String uri, Context context) {
        ApiClient.download(uri, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                ((BaseFragmentActivity) context).showToast(json.optString("msg"));
            }

            @Override
            public void requestError(RequestError requestError) {
                ((BaseFragmentActivity) context).showToast(requestError.toString());
            }
        }, new DownloadProgressListener() {
            @Override
            public void onProgress(final long downloadedBytes, final long totalBytes, boolean done) {

                if (done) {
                    // Open the installer for the downloaded package
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The intent points at giftapp.apk in the public Downloads directory, so the
                    // installer finds the package only if the download was stored there.
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "giftapp.apk"))
                            , "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    // For example, 3,000,000 of 12,000,000 bytes gives 0.25 × 100, shown as "25%".
                    // With totalBytes 0, the double division yields NaN or Infinity, which the int
                    // cast turns into 0 or Integer.MAX_VALUE.
                    final int progress = (int) ((double) downloadedBytes / totalBytes * 100);
                    // Posts to the main looper, so the view is updated on the UI thread whichever
                    // thread onProgress runs on.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(progress + "%");
                        }
                    });
                }
            }
        });
    }

    public void show(final JSONObject info, final Context context) {
        builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mandatory_update, null);
        TextView versionText = (TextView) view.findViewById(R.id.version_tv);
        TextView sizeText = (TextView) view.findViewById(R.id.much_mb_tv);
        TextView content = (TextView) view.findViewById(R.id.content_tv);
        final TextView temporarilyButton = (TextView) view.findViewById(R.id.temporarily_bt);
        progressText = (TextView) view.findViewById(R.id.down_bt);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        versionText.setText("V" + info.optString("version_number"));
        sizeText.setText(info.optString("version_size") + "M");
        content.setText(info.optString("version_info"));
        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and hiding "later" lets a download start only once per
                // dialog.
                progressText.setEnabled(false);
                temporarilyButton.setVisibility(View.GONE);
                downloadApk(info.optString("version_url"), context);
            }
        });
        // A forced update keeps the layout's default visibility for the checkbox and the later
        // button.
        if (info.optInt("version_force") != 1) {
            checkBox.setVisibility(View.VISIBLE);
            temporarilyButton.setVisibility(View.VISIBLE);
            temporarilyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences preferences = context.getSharedPreferences("user_guide", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Checked stores false, so SplashActivity skips the optional prompt on later
                    // launches.
                    editor.putBoolean("force", !isChecked);
                    editor.commit();
                }
            });
        }
        builder.setView(view);
        // Back can dismiss only a non-forced dialog, and outside touches never dismiss either
        // kind.
        builder.setCancelable(info.optInt("version_force") != 1);
        dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
    }

}
