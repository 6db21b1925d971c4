/*
 * Wraps an OkHttp response body so that each read from its source reports the cumulative bytes to
 * a DownloadProgressListener. source() wraps the body's source in a counting ForwardingSource once
 * and caches the buffered result.
 */
package com.dorvevik.mind.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final DownloadProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /**
     * A single counter lives inside the wrapper, which is why source() must reuse one wrapper.
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The end-of-stream marker -1 is not counted. That final read reports done = true
                // with the unchanged total.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // The content length is passed through as is, so an unknown length reaches the
                // listener as -1.
                listener.onProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Created once; later calls return the same buffered stream and keep its counter.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }
}
