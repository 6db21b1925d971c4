package com.dorvevik.mind.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash record with type 4, which the statistics cache reads back as a crash. Fields go under
 * "data", and null ones are left out by put.
 */
public class CrashTask extends Task {
    public String osVersion;
    public String modelName;
    public String activity;
    public String throwTime;
    public String stacktrace;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            data.put("os_version",osVersion);
            data.put("model_name",modelName);
            data.put("activity", activity);
            data.put("throw_time", throwTime);
            data.put("stacktrace", stacktrace);

            json.put("type", getType());
            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected CrashTask() {
        super(4);
    }
}
