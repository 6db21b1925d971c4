package com.dorvevik.mind.network;

import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvevik.mind.network.volley.Request;
import com.dorvevik.mind.network.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data upload of text fields and files whose response body is read as a string.
 * Callers add the parts with addStringUpload/addFileUpload or override getStringUploads and
 * getFileUploads.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private static final String BOUNDARY = "----MindMultiPart" + Long.toHexString(System.currentTimeMillis());

    private static final String CRLF = "\r\n";

    private final Response.Listener<String> mListener;

    private final Map<String, File> mFileUploads = new HashMap<String, File>();

    private final Map<String, String> mStringUploads = new HashMap<String, String>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public void addStringUpload(String param, String content) {
        mStringUploads.put(param, content);
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }

    @Override
    public void addFileUpload(String param, File file) {
        mFileUploads.put(param, file);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> strings = getStringUploads();
            if (strings != null) {
                for (Map.Entry<String, String> entry : strings.entrySet()) {
                    write(out, "--" + BOUNDARY + CRLF);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + CRLF);
                }
            }
            Map<String, File> files = getFileUploads();
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    if (file == null || !file.isFile()) {
                        continue;
                    }
                    write(out, "--" + BOUNDARY + CRLF);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + CRLF);
                    write(out, "Content-Type: application/octet-stream" + CRLF + CRLF);
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    write(out, CRLF);
                }
            }
            write(out, "--" + BOUNDARY + "--" + CRLF);
        } catch (IOException e) {
            throw new IllegalStateException("Could not build multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(
            com.android.volley.NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
