/*
 * Click record with type 0. toJson nests activity, identifier, both labels, time and acc under
 * "data" beside the type.
 */
package com.dorvevik.mind.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickTask extends Task {

    public String activity;
    public String identifier;
    public String label;
    public String label2;
    public String time;
    public int acc;

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            data.put("activity",activity);
            data.put("identifier", identifier);
            data.put("label", label);
            data.put("label2", label2);
            data.put("time", time);
            // acc is an int and is always present. A null string field is left out, because
            // JSONObject.put with a null value removes the key.
            data.put("acc", acc);

            json.put("type", getType());
            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected ClickTask() {
        super(0);
    }
}
