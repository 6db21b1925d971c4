package com.dorvevik.mind.stats.model;

import com.dorvevik.mind.session.StatManager2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all statistics records. type tells the record kinds apart, and toJson builds the object
 * appended to the cache.
 */
public abstract class Task {
    private int type;

    public Task(int type){
        this.type = type;
    }

    /**
     * A missing or non-integer "type" leaves type at 0.
     */
    public Task(JSONObject json){
        try {
            type = json.getInt("type");
        } catch (JSONException ignored) {
        }
    }

    public abstract JSONObject toJson();

    /**
     * Fills and returns the given object. This may build DeviceInfo. JSON errors are dropped.
     */
    public static JSONObject addCommonInfo(JSONObject json){
        StatManager2 statManager = StatManager2.getInstance();
        DeviceInfo di = statManager.getDeviceInfo(null);

        try {
            json.put("udid", di.getUdid());
            json.put("product_key", di.getProductKey());
            json.put("channel_id", di.getChannelId());
            json.put("version_code", di.getVersionCode());
        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * Brings a record read back from the statistics cache up to date: the common device fields
     * (udid, product key, channel, version code) are put into its data again, as when it was
     * made. Returns the same object.
     */
    public static JSONObject restore(JSONObject data){
        return addCommonInfo(data);
    }

    public int getType() {
        return type;
    }
}
