package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the photos of an evaluation one after another through UploadUtils while a progress dialog
 * shows, then hands the uploaded names to the callback, which posts the evaluation with them.
 */
public class EvaluateReporter {

    /** Told the names of all uploaded photos, or why an upload failed. */
    public interface Callback {
        void onPhotosUploaded(ArrayList<String> names);

        void onFailed(String msg);
    }

    static final int TYPE_EVALUATION = 3;

    private final ArrayList<String> paths = new ArrayList<>();
    private final Activity activity;
    private final ArrayList<String> names = new ArrayList<>();
    private Dialog dialog;

    public EvaluateReporter(List<?> photoPaths, Activity activity) {
        if (photoPaths != null) {
            for (Object p : photoPaths) {
                if (p != null) {
                    paths.add(String.valueOf(p));
                }
            }
        }
        this.activity = activity;
    }

    public void send(Callback callback) {
        if (!activity.isFinishing()) {
            dialog = DialogUtils.createLoadingDialog(activity, "正在提交...");
            dialog.show();
        }
        next(0, callback);
    }

    private void next(final int index, final Callback callback) {
        if (index >= paths.size()) {
            finish();
            if (callback != null) {
                callback.onPhotosUploaded(names);
            }
            return;
        }
        UploadUtils.uploadImage(activity, TYPE_EVALUATION, paths.get(index), new UploadUtils.UploadCallback() {
            @Override
            public void onUploaded(String url, String name) {
                names.add(name);
                next(index + 1, callback);
            }

            @Override
            public void onFailed(String msg) {
                finish();
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        });
    }

    private void finish() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        dialog = null;
    }
}
