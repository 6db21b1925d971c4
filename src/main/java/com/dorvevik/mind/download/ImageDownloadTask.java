package com.dorvevik.mind.download;

/**
 * The web screens' name for the image download of com.dorvevik.mind.task.
 */
public class ImageDownloadTask extends com.dorvevik.mind.task.ImageDownloadTask {

    /** Told when the file is saved or the download failed. */
    public static abstract class ImageDownloadTaskListener
            extends com.dorvevik.mind.task.ImageDownloadTask.ImageDownloadTaskListener {
    }

    public ImageDownloadTask(String url, String dir, String fileName, ImageDownloadTaskListener listener) {
        super(url, dir, fileName, listener);
    }
}
