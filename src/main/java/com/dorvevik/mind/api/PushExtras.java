package com.dorvevik.mind.api;

import org.json.JSONObject;

/**
 * A set of named texts (a push's extras, a tool's answer); {@link #getString(String)} reads one.
 */
public class PushExtras {

    private final JSONObject values;

    public PushExtras(JSONObject values) {
        this.values = values == null ? new JSONObject() : values;
    }

    public static PushExtras fromJSON(JSONObject o) {
        return new PushExtras(o);
    }

    /** The text under {@code key}, "" when absent. */
    public String getString(String key) {
        return values.optString(key, "");
    }
}
