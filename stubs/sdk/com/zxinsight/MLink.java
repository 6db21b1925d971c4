// Stand-in for the MagicWindow deep-link SDK (MLink): link handlers are registered by key, and router(context,
// uri) calls the handler of the link's key with the link's query parameters. A link's key is the first of
// these that has a handler: its "mw_key" or "key" query parameter, its host, its path segments (in order);
// a link without one goes to the default handler (nothing happens if there is none). checkYYB() looks for a
// link deferred by an app store: there never is one.
package com.zxinsight;

import android.content.Context;
import android.net.Uri;

import com.zxinsight.mlink.MLinkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MLink {

    private static MLink instance;

    private final Map<String, MLinkCallback> handlers = new HashMap<String, MLinkCallback>();
    private MLinkCallback defaultHandler;

    private MLink() {
    }

    public static synchronized MLink getInstance(Context context) {
        if (instance == null) {
            instance = new MLink();
        }
        return instance;
    }

    public synchronized void registerDefault(MLinkCallback callback) {
        defaultHandler = callback;
    }

    public synchronized void register(String key, MLinkCallback callback) {
        handlers.put(key, callback);
    }

    public void router(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        MLinkCallback handler = null;
        synchronized (this) {
            for (String key : keysOf(uri)) {
                handler = handlers.get(key);
                if (handler != null) {
                    break;
                }
            }
            if (handler == null) {
                handler = defaultHandler;
            }
        }
        if (handler != null) {
            handler.execute(paramsOf(uri), uri, context);
        }
    }

    /** No app store deferred a link. */
    public void checkYYB() {
    }

    private static List<String> keysOf(Uri uri) {
        List<String> keys = new ArrayList<String>();
        if (uri.isHierarchical()) {
            String k = uri.getQueryParameter("mw_key");
            if (k != null) {
                keys.add(k);
            }
            k = uri.getQueryParameter("key");
            if (k != null) {
                keys.add(k);
            }
        }
        if (uri.getHost() != null) {
            keys.add(uri.getHost());
        }
        keys.addAll(uri.getPathSegments());
        return keys;
    }

    private static Map<String, String> paramsOf(Uri uri) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }
}
