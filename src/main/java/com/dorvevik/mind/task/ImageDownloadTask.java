package com.dorvevik.mind.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (usually an image) into dir/fileName off the main thread. A file already
 * there is used as it is. The listener hears the progress and the outcome on the main thread.
 */
public class ImageDownloadTask extends AsyncTask<Void, Integer, File> {

    /** Told how the download goes. */
    public static abstract class ImageDownloadTaskListener {
        public void onProgress(int percent) {
        }

        public abstract void onFileSaved(File file);

        public abstract void onFailed(String msg);
    }

    static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String dir;
    private final String fileName;
    private final ImageDownloadTaskListener listener;
    private File resultFile;
    private String error;

    public ImageDownloadTask(String url, String dir, String fileName, ImageDownloadTaskListener listener) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    /** The saved file, once the download succeeded. */
    public File getResultFile() {
        return resultFile;
    }

    @Override
    protected File doInBackground(Void... params) {
        if (url == null || url.length() == 0) {
            error = "no url";
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            error = "cannot create " + dir;
            return null;
        }
        File target = new File(folder, fileName);
        if (target.exists() && target.length() > 0) {
            return target;
        }
        File partial = new File(folder, fileName + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code;
                return null;
            }
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (isCancelled()) {
                    error = "cancelled";
                    return null;
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            out = null;
            if (!partial.renameTo(target)) {
                error = "cannot save " + target;
                return null;
            }
            return target;
        } catch (Exception e) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (partial.exists()) {
                partial.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values.length > 0) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        resultFile = file;
        if (listener == null) {
            return;
        }
        if (file != null) {
            listener.onFileSaved(file);
        } else {
            listener.onFailed(error);
        }
    }

    @Override
    protected void onCancelled(File file) {
        if (listener != null) {
            listener.onFailed("cancelled");
        }
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
