/*
 * Event record with type 0. toJson puts name, time and category under "data", plus a nested
 * "params" object built from the string map when it has entries.
 */
package com.dorvevik.mind.stats.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses type 0, as ClickTask does.
 */
public class EventTask extends Task {

    public String name;
    public String time;
    public String category;
    public HashMap<String, String> params;
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            data.put("name",name);
            data.put("time",time);
            data.put("category", category);
            // A null or empty map leaves "params" out entirely.
            if(params != null && params.size() != 0){
                Iterator iterator = params.keySet().iterator();
                JSONObject jo = new JSONObject();
                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String val = params.get(key);
                    // A key that put refuses is skipped on its own, so the other pairs are still
                    // copied.
                    try {
                        jo.put(key, val);
                    } catch (Exception e) {

                    }
                }
                data.put("params",jo);
            }
            json.put("type", getType());
            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected EventTask() {
        super(0);
    }
}
