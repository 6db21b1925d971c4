/*
 * Sends the app's HTTP calls through one shared OkHttp client and hands each result back on the
 * main thread. init, or getClient on first use, builds that client with 15-second timeouts, a 50
 * MiB response cache and NetworkCacheInterceptor. The form-posting entry points turn their params
 * into a FormBody and all pass through doRequest, which picks the URL, adds identity headers and
 * optional cache control. enqueue2 then parses the body as JSON and posts requestSuccess or
 * requestError to the main looper. Uploads build multipart bodies and call enqueue2 directly,
 * while download uses a client of its own and writes into the Downloads folder.
 */
package com.dorvevik.mind.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.stat.util.AppInfo;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DeviceIdManager;
import com.dorvevik.mind.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient
{
    /** Kept equal to ApiConfig's base URL: ApiConfig.setBaseUrl and init update it. */
    public static String baseUrl = ApiConfig.getBaseUrl();

    private static final MediaType imageType = MediaType.parse("image/*");

    /**
     * Folder on external storage where saveAndUploadBitmap writes the bitmap before uploading it;
     * the trailing slash lets a file name be appended directly.
     */
    private static String imageDir = Environment.getExternalStorageDirectory() + "/Mind_android/";

    /**
     * Null until buildClient runs. cancelRequests searches only this client's dispatcher, so calls
     * made through download's own client are not reached.
     */
    private static OkHttpClient client;

    /**
     * Streams the response body into giftapp.apk in the public Downloads folder, replacing any
     * earlier file, and returns that file. Both streams are closed in the finally block even when
     * reading or writing throws, and the IOException then reaches the caller; download's
     * onResponse turns it into a failure.
     */
    public static File saveToDownloads(Response response) throws IOException
    {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        long total = 0;
        FileOutputStream fos = null;

        try
        {
            is = response.body().byteStream();
            Log.i("TAG", "total--" + response.body().contentLength());
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "");
            if (!file.exists())
            {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
            File user = new File(file, "giftapp.apk");
            fos = new FileOutputStream(user);
            // Reads at most 2048 bytes per pass until read returns -1 at the end of the stream;
            // total keeps the running byte count.
            while ((len = is.read(buf)) != -1)
            {
                total += len;
                fos.write(buf, 0, len);
            }
            fos.flush();
            return user;
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                }
            }
        }

    }

    /**
     * Plain concatenation with no separator inserted, so the slash between base and path must come
     * from one side; uploadImage passes "v1/upload/image" as is.
     */
    public static String buildUrl(String uri)
    {
        return baseUrl + uri;
    }

    /**
     * Re-reads the base URL from ApiConfig and replaces the shared client object, so
     * cancelRequests no longer sees calls made through the earlier one.
     */
    public static void init(Context context)
    {
        baseUrl = ApiConfig.getBaseUrl();
        buildClient(context);
    }

    /**
     * Sets the API base URL (the one setting in ApiConfig) and builds the client. Called once at
     * start, before any request.
     */
    public static void init(Context context, String apiBaseUrl)
    {
        ApiConfig.setBaseUrl(apiBaseUrl);
        init(context);
    }

    /**
     * Builds the shared client with read, write and connect timeouts of 15000 ms each and a
     * 52428800-byte (50 MiB) cache. The cache goes in the external cache folder when external
     * storage is mounted and that folder is available, otherwise in the internal cache folder;
     * mkdir creates only the last folder level. The network interceptor lets requests carrying
     * max-stale force their responses into this cache.
     */
    public static void buildClient(Context context)
    {
        boolean sdCardExist = false;

        String stateString = Environment.getExternalStorageState();
        boolean state = stateString.equals(Environment.MEDIA_MOUNTED) ? true : false;
        sdCardExist = state;
        OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
        client_builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        client_builder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        client_builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);

        File directory = null;
        if (sdCardExist)
        {
            directory = context.getExternalCacheDir();
            if (directory == null)
            {
                // getExternalCacheDir can return null even when the state reads mounted, so the
                // internal cache folder is used instead.
                directory = context.getCacheDir();
            }
            if (!directory.exists())
            {
                directory.mkdir();
            }

        } else
        {
            directory = context.getCacheDir();
            if (!directory.exists())
            {
                directory.mkdir();
            }
        }
        client_builder.cache(new Cache(directory, 52428800));
        client_builder.addNetworkInterceptor(new NetworkCacheInterceptor());
        client = client_builder.build();
    }

    /**
     * Builds the client from the application's context when init has not run yet.
     */
    public static OkHttpClient getClient()
    {
        if (null == client)
            buildClient(MindApplication.getInstance().getApplicationContext());
        return client;
    }

    /**
     * Turns a map of mixed values into a form. A String or Integer becomes one pair, and int[] and
     * String[] give one pair per element under the same key. A List is sent the same way, with its
     * first element's type choosing String or Integer handling; for example {"ids": [3, 5]} sends
     * ids=3&ids=5. Null values, empty arrays and lists, null or empty Strings inside lists and
     * values of any other type add nothing. The request is sent even when params is null, with an
     * empty form.
     */
    public static void postParams(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, Object> params, RequestCallback callback)
    {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null)
        {
            // Any exception while building ends the key loop silently, for example a
            // ClassCastException from a List whose later items differ in type from the first. The
            // pairs added before it are still sent.
            try
            {
                for (String key : params.keySet())
                {
                    Object value = params.get(key);
                    if (value == null)
                        continue;
                    if (value instanceof int[])
                    {
                        int[] valueArr = (int[]) value;
                        if (valueArr.length != 0)
                        {
                            for (int i = 0; i < valueArr.length; i++)
                            {
                                builder.add(key, String.valueOf(valueArr[i]));
                            }
                        }
                    }
                    else if (value instanceof String[])
                    {
                        String[] valueArr = (String[]) value;
                        if (valueArr.length != 0)
                        {
                            for (int i = 0; i < valueArr.length; i++)
                            {
                                builder.add(key, String.valueOf(valueArr[i]));
                            }
                        }

                    }
                    else if (value instanceof String)
                    {
                        builder.add(key, (String) value);
                    }
                    else if (value instanceof Integer)
                    {
                        builder.add(key, String.valueOf((Integer) value));
                    }
                    else if (value instanceof List)
                    {
                        if (value == null)
                            continue;
                        List valueList = (List) value;
                        if (valueList.size() != 0)
                        {
                            // Only the first element decides, so a list that begins with null or
                            // with another type sends nothing for its key.
                            if (valueList.get(0) != null && valueList.get(0) instanceof String)
                            {
                                for (int i = 0; i < valueList.size(); i++)
                                {
                                    if (valueList.get(i) == null)
                                        continue;
                                    String item = (String) valueList.get(i);
                                    if (TextUtils.isEmpty(item))
                                    {
                                        continue;
                                    }
                                    builder.add(key, String.valueOf(item));
                                }
                            }
                            else if (valueList.get(0) != null && valueList.get(0) instanceof Integer)
                            {
                                for (int i = 0; i < valueList.size(); i++)
                                {
                                    if (valueList.get(i) == null)
                                        continue;
                                    Integer item = (Integer) valueList.get(i);
                                    if (item == null)
                                        continue;
                                    builder.add(key, String.valueOf(item));

                                }
                            }
                        }
                    }
                }
            } catch (Exception e)
            {
            }

        }
        doRequest(context, uri, isCaches, tag, builder.build(), callback, "");
    }

    /**
     * A null body leaves the request builder's default GET method.
     */
    public static void get(Context context, String uri, boolean isCaches, Object tag, RequestCallback callback)
    {
        doRequest(context, uri, isCaches, tag, null, callback, "");
    }

    /**
     * Sends each String entry as one form pair. When params is null no request is made and
     * callback is never called.
     */
    public static void post2(Context context, String uri, Boolean isCaches, Object tag, Map<String, String> params,
            RequestCallback callback)
    {
        if (params != null)
        {
            FormBody.Builder builder = new FormBody.Builder();
            Set<String> keys = params.keySet();
            for (String key : keys)
            {
                builder.add(key, params.get(key));
            }
            doRequest(context, uri, isCaches, tag, builder.build(), callback, "");
        }
    }

    /**
     * Like post2, but it posts to url when url is non-empty, and with null params it still posts
     * an empty form. doRequest still uses uri to build the cache path it clears.
     */
    public static void postWithUrl(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, String> params, String url, RequestCallback callback)
    {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null)
        {
            Set<String> keys = params.keySet();
            for (String key : keys)
            {
                builder.add(key, params.get(key));
            }
            doRequest(context, uri, isCaches, tag, builder.build(), callback, url);
        }
        else
        {
            doRequest(context, uri, isCaches, tag, builder.build(), callback, url);
        }
    }

    /** Posts to the given full url (for example from ApiConfig.buildUrl), like postWithUrl. */
    public static void postToUrl(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, String> params, String url, RequestCallback callback)
    {
        postWithUrl(context, uri, isCaches, tag, params, url, callback);
    }

    /** Posts string params to a path of the base URL, like post2. */
    public static void request(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, String> params, RequestCallback callback)
    {
        post2(context, uri, isCaches, tag, params, callback);
    }

    /**
     * Same as request: a String-valued form post through post2.
     */
    public static void sendRequest(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, String> params, RequestCallback callback)
    {
        post2(context, uri, isCaches, tag, params, callback);
    }

    /** Posts params whose values may be arrays or lists (sent as repeated keys), like postParams. */
    public static void requestObjectParams(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, Object> params, RequestCallback callback)
    {
        postParams(context, uri, isCaches, tag, params, callback);
    }

    /**
     * Same as requestObjectParams, going through postParams.
     */
    public static void postWithObjectParams(Context context, String uri, Boolean isCaches, Object tag,
            Map<String, Object> params, RequestCallback callback)
    {
        postParams(context, uri, isCaches, tag, params, callback);
    }

    /**
     * The target is url when non-empty, otherwise baseUrl + uri, and a non-null body makes the
     * request a POST. Every request gets the User-Agent, app key, API version, device id and
     * channel headers, and OI-AUTH is added only when a user is logged in. The tag is stored so
     * cancelRequests can find the call. isCaches must not be null, because the Boolean is unboxed.
     */
    private static void doRequest(Context context, String uri, Boolean isCaches, Object tag, FormBody body,
            RequestCallback callback, String url)
    {
        String userAgent = buildUserAgent(context);
        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(url))
        {
            builder.url(url);
        }
        else
        {
            builder.url(baseUrl + uri);
        }
        if (body != null)
        {
            builder.post(body);
        }
        builder.addHeader("User-Agent", userAgent);
        builder.addHeader("OI-APPKEY", AppInfo.getAppKey(context));
        String authtoken = getAuthToken();
        if (!TextUtils.isEmpty(authtoken))
        {
            builder.addHeader("OI-AUTH", authtoken);
        }
        builder.addHeader("OI-APIVER", "24");
        builder.addHeader("OI-UDID", DeviceIdManager.getInstance().getUdid(context));
        builder.addHeader("OI-CHANNEL", AppUtils.getUmengChannel(context));
        builder.tag(tag);

        // While online, the stored entries for baseUrl + uri and, if given, url are removed from
        // the external disk cache first; removal errors are only printed, and the request is still
        // sent. The max-stale=360 header then makes NetworkCacheInterceptor mark the new response
        // cacheable for 360 seconds.
        if (isCaches)
        {
            try
            {
                if (DiskCache.removeCache(context, baseUrl + uri))
                {
                    Logger.log("");
                }
                if (!TextUtils.isEmpty(url))
                {
                    DiskCache.removeCache(context, url);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            builder.addHeader("Cache-Control", "max-stale=360");
        }
        Request request = builder.build();
        enqueue2(tag, request, callback);
    }

    /**
     * Uses the logged-in user's name as the auth value. It returns an empty string when there is
     * no application instance, no one is logged in or no user record exists, and doRequest then
     * leaves out OI-AUTH.
     */
    private static String getAuthToken()
    {
        String uid = "";
        MindApplication application = MindApplication.getInstance();
        if (null != application)
        {
            DBUser dbuser = application.getCurrentUser();
            if (application.isLoggedIn() && null != dbuser)
            {
                uid = dbuser.getName();
            }
        }
        return uid;
    }

    /**
     * Builds "versionName(model;Android sdkInt;locale)"; for SDK_INT 34 and locale en_US the tail
     * reads ";Android 34;en_US)". If getAppVersion returns null, StringBuilder appends the word
     * null in its place.
     */
    private static String buildUserAgent(Context context)
    {
        String versionName = getAppVersion(context.getApplicationContext());

        StringBuilder sb = new StringBuilder();

        sb.append(versionName).append("(").append(Build.MODEL).append(";Android ")
                .append(Build.VERSION.SDK_INT).append(";")
                .append(context.getResources().getConfiguration().locale.toString()).append(")");

        return sb.toString();
    }

    /**
     * Returns the installed package's versionName, or null when the lookup throws.
     */
    private static String getAppVersion(Context context)
    {
        String version = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Posts a multipart form of the string params plus the file, as part "image", to
     * v1/upload/image. The request is built here instead of in doRequest, so it carries none of
     * the User-Agent or OI-* headers. Its tag is the path string, which is what cancelRequests
     * must be given to cancel it. params must not be null.
     */
    public static void uploadImage(File file, Map<String, String> params, final RequestCallback callback)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        Set<String> keys = params.keySet();
        for (String key : keys)
        {
            builder.addFormDataPart(key, params.get(key));
        }

        Logger.log(file.getName());
        builder.addFormDataPart("image", file.getName(), RequestBody.create(imageType, file));

        MultipartBody mbodyImage = builder.build();

        Request request = new Request.Builder().url(buildUrl("v1/upload/image")).post(mbodyImage).build();
        enqueue2("v1/upload/image", request, callback);

    }

    /**
     * Same as uploadImage, but with part "audio" at v1/upload/audio. The body is wrapped in
     * ProgressRequestBody, whose listener here only logs the byte counts.
     */
    public static void uploadAudio(File file, Map<String, String> params, final RequestCallback callback)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);
        Set<String> keys = params.keySet();
        for (String key : keys)
        {
            builder.addFormDataPart(key, params.get(key));
        }

        builder.addFormDataPart("audio", file.getName(), RequestBody.create(MediaType.parse("audio/*"), file));

        MultipartBody mbodyImage = builder.build();

        ProgressRequestBody body_image = new ProgressRequestBody(mbodyImage, new UploadProgressListener() {
            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount, boolean done)
            {
                Logger.log(currentBytesCount + "----------------------------" + totalBytesCount
                        + "----------------------------------");
            }

        });
        Request request = new Request.Builder().url(buildUrl("v1/upload/audio")).post(body_image).build();
        enqueue2("v1/upload/audio", request, callback);
    }

    /** Uploads a recorded sound file (the recorder's only upload) with its form params. */
    public static void upload(File file, Map<String, String> params, final RequestCallback callback)
    {
        uploadAudio(file, params, callback);
    }

    /**
     * Cancels every queued or running call on the shared client whose request tag equals the given
     * tag. tag must be non-null, because equals is called on it. A call waits in the queue before
     * it runs, so both lists are checked.
     */
    public static void cancelRequests(Object tag)
    {
        OkHttpClient client_ = getClient();
        for (Call call : client_.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : client_.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }

    /**
     * Runs the request asynchronously and reports every outcome through a Handler on the main
     * looper, so callers get their callback on the main thread rather than on OkHttp's worker
     * thread.
     */
    private static void enqueue2(Object tag, Request request, final RequestCallback callback)
    {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                final RequestError error = new RequestError();
                // The error message depends on whether the host could not be resolved, the call
                // timed out or some other I/O failure happened.
                if (e instanceof UnknownHostException)
                {
                    error.setMessage("");
                }
                else if (e instanceof SocketTimeoutException)
                {
                    error.setMessage("");
                }
                else
                {
                    error.setMessage("");
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        callback.requestError(error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result;
                try
                {
                    // The body is read in full here, and a read failure is routed through
                    // onFailure so the caller sees one error path.
                    result = response.body().string();
                } catch (IOException e)
                {
                    onFailure(call, e);
                    return;
                }
                // The HTTP status is not checked. A non-empty body that parses as a JSON object
                // goes to requestSuccess, a body that does not parse goes to requestError, and an
                // empty body also goes to requestError.
                if (!TextUtils.isEmpty(result))
                {
                    try
                    {
                        final JSONObject object = new JSONObject(result);
                        // The JSON text is logged in two halves split at length/2; for a
                        // 9-character string that is characters 0 to 3, then 4 to 8.
                        Logger.log("-----------"+object.toString().substring(0, object.toString().length()/2));
                        Logger.log("-----------"+object.toString().substring(object.toString().length()/2,  object.toString().length()));
                        
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run()
                            {
                                callback.requestSuccess(object);
                            }
                        });
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Logger.log(result.toString());
                        final RequestError error = new RequestError();
                        error.setMessage("");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run()
                            {
                                callback.requestError(error);
                            }
                        });
                    }
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run()
                        {
                            callback.requestError(new RequestError(""));
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the bitmap to a new file under imageDir and uploads it through uploadImage. A null or
     * recycled bitmap, a folder that can't be made, a file that can't be created or any write
     * error ends in requestError. Those errors are delivered directly on the calling thread, while
     * the upload's result arrives on the main thread.
     */
    public static void saveAndUploadBitmap(Bitmap bitmap, Map<String, String> params, RequestCallback callback)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            if (callback != null)
            {
                callback.requestError(new RequestError(""));
            }
            return;
        }
        File directory = new File(imageDir);
        if (!directory.exists())
        {
            // mkdir creates only the last level, so the folder's parent must already exist.
            boolean isSuccess = directory.mkdir();
            if (!isSuccess)
            {
                if (callback != null)
                {
                    callback.requestError(new RequestError(""));
                }
                return;
            }
        }
        File imageFile = null;
        FileOutputStream fos = null;
        // Names the file after the current time to the millisecond (yyyyMMddHHmmssSSS, 17 digits).
        // It keeps re-reading the clock while a file with that name exists, so two calls within
        // one millisecond get different names.
        while (imageFile == null || imageFile.exists())
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            imageFile = new File(imageDir + sdf.format(new Date()) + ".jpg");
        }
        try
        {
            // createNewFile returns false if the file appeared after the name check; that case is
            // reported as an error rather than retried.
            if (!imageFile.createNewFile())
            {
                if (callback != null)
                {
                    callback.requestError(new RequestError(""));
                }
                return;
            }
            fos = new FileOutputStream(imageFile);
            // Compresses as PNG with quality 100. The stream is closed before uploadImage reads
            // the file, and the second close in the finally block has no further effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            uploadImage(imageFile, params, callback);
        } catch (Exception e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.requestError(new RequestError(""));
            }
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches url with a client created for this call only, so the shared client's timeouts, cache
     * and headers do not apply and cancelRequests cannot reach the call. An interceptor wraps each
     * response body in ProgressResponseBody with the given listener, and the body is then saved by
     * saveToDownloads.
     */
    public static void download(String url, final RequestCallback callback, DownloadProgressListener listener)
    {
        DownloadProgressListener progressListener = listener;
        Request.Builder builder = new Request.Builder().url(url);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
            }
        }).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                final RequestError error = new RequestError();
                if (e instanceof UnknownHostException)
                {
                    error.setMessage("");
                }
                else if (e instanceof SocketTimeoutException)
                {
                    error.setMessage("");
                }
                else
                {
                    error.setMessage("");
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        callback.requestError(error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // Non-2xx responses close their body and are reported as a failure through an
                // IOException naming the status, for example "HTTP 404".
                if (!response.isSuccessful())
                {
                    response.body().close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try
                {
                    saveToDownloads(response);
                    // Success is reported with a JSON object that holds only a msg key; the saved
                    // File is not passed on.
                    final JSONObject object = new JSONObject();

                    try
                    {
                        object.put("msg", "");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run()
                        {
                            callback.requestSuccess(object);

                        }
                    });
                } catch (IOException e)
                {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }
        });

    }

    /**
     * Network interceptor of the client: a request sent with a max-stale Cache-Control (post with
     * isCaches) gets its response stored in the OkHttp cache for that many seconds, whatever
     * cache headers the server sent. Other responses pass unchanged.
     */
    static class NetworkCacheInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int maxStale = request.cacheControl().maxStaleSeconds();
            if (maxStale <= 0)
            {
                return response;
            }
            return response.newBuilder().removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + maxStale).build();
        }
    }
}
