/*
 * Receives the bytes written so far, the total length and whether the upload has finished.
 */
package com.dorvevik.mind.net;

public interface UploadProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
