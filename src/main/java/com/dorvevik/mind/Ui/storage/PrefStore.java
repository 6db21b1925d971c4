package com.dorvevik.mind.Ui.storage;

import android.content.Context;

/**
 * The same store as Ui.prefs.PrefStore (NoticeFra and GiftNoticeFragment share the
 * "share_has_show_import_hint" flag), with long values as well.
 */
public class PrefStore extends com.dorvevik.mind.Ui.prefs.PrefStore {

    public PrefStore(Context context) {
        super(context);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
