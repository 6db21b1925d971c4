package com.dorvevik.mind.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the upload queues: Volley's HttpURLConnection stack, which sends a request's
 * body with its content type as given, so a MultiPartStringRequest goes out as multipart/form-data.
 */
public class MultiPartStack extends HurlStack {
}
