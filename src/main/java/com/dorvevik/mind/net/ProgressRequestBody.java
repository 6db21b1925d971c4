/*
 * Wraps an OkHttp request body so that each chunk written to the network sink is reported to an
 * UploadProgressListener. writeTo builds a counting ForwardingSink around OkHttp's sink, buffers
 * it and lets the wrapped body write into it. Length and content type come from the wrapped body.
 */
package com.dorvevik.mind.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final UploadProgressListener listener;
    /**
     * Replaced on every writeTo call.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /**
     * Builds fresh counters each time, so a repeated writeTo call starts again from 0.
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long totalBytes = 0;
            long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is fetched lazily and fetched again while it stays 0. With an unknown
                // length (-1), done is never reported as true.
                if (0 == totalBytes) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;
                listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        // The final flush pushes the last buffered bytes through the counting sink, so the last
        // progress report is delivered.
        bufferedSink.flush();
    }

}
