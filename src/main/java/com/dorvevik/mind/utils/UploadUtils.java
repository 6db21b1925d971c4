package com.dorvevik.mind.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.download.ImageDownloadTask;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends pictures to the server's upload (POST v1/upload/image, multipart with the user's token,
 * the file part "image" and the kind of picture as "type"), which answers with the picture's
 * domain and name. Also puts pictures into the phone's gallery.
 */
public class UploadUtils {

    /** Told, on the main thread, how an upload went: the picture's full URL and its name. */
    public interface UploadCallback {
        void onUploaded(String url, String name);

        void onFailed(String msg);
    }

    static final String PATH = "v1/upload/image";

    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Uploads the picture at path; type tells the server what it is for. */
    public static void uploadFile(final Context context, final int type, final String path,
                                  final UploadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        throw new IllegalArgumentException("文件不存在");
                    }
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("type", String.valueOf(type))
                            .addFormDataPart("image", file.getName(),
                                    RequestBody.create(MediaType.parse("image/*"), file));
                    String token = PrefUtils.getToken(context);
                    if (!TextUtils.isEmpty(token)) {
                        body.addFormDataPart("token", token);
                    }
                    Request request = new Request.Builder().url(ApiConfig.getBaseUrl() + PATH)
                            .post(body.build()).build();
                    Response response = client().newCall(request).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("status") != 200) {
                        throw new IllegalStateException(json.optString("msg", "上传失败"));
                    }
                    JSONObject data = json.optJSONObject("data");
                    final String name = data == null ? "" : data.optString("name");
                    String domain = data == null ? "" : data.optString("domain");
                    if (domain.length() > 0 && !domain.endsWith("/")) {
                        domain = domain + "/";
                    }
                    final String url = domain + name;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onUploaded(url, name);
                            }
                        }
                    });
                    return;
                } catch (Exception e) {
                    error = e.getMessage() == null ? "上传失败" : e.getMessage();
                }
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                    }
                });
            }
        }).start();
    }

    public static void uploadImage(Context context, int type, String path, UploadCallback callback) {
        uploadFile(context, type, path, callback);
    }

    /** Puts the picture at path into the phone's gallery; the listener hears the outcome. */
    public static void upload(Context context, String path, ImageDownloadTask.ImageDownloadTaskListener listener) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onFailed("文件不存在");
            }
            return;
        }
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
            if (uri == null) {
                throw new IllegalStateException("保存失败");
            }
            if (listener != null) {
                listener.onFileSaved(file);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
        }
    }
}
