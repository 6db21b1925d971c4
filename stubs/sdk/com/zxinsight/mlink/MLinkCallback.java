// Stand-in for the MagicWindow deep-link SDK (MLinkCallback): the handler of one kind of link.
package com.zxinsight.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    /** params: the link's query parameters; link: the link itself. */
    void execute(Map<String, String> params, Uri link, Context context);
}
