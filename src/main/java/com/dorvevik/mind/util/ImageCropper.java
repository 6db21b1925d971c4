package com.dorvevik.mind.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the system's image cropper for a square 300 x 300 avatar; the cropped bitmap comes back
 * in the "data" extra of the result with request code REQUEST_CROP.
 */
public class ImageCropper {

    public static final int REQUEST_CROP = 3;

    private ImageCropper() {}

    public static void startCrop(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
