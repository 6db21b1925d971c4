/*
 * Receives the bytes read so far, the total length and whether the stream has ended.
 */
package com.dorvevik.mind.net;

public interface DownloadProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
