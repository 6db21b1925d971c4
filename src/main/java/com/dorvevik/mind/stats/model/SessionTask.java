/*
 * Session record with type 2. StatManager2 sets its start and end fields, and toJson derives the
 * duration from them.
 */
package com.dorvevik.mind.stats.model;

import com.dorvevik.mind.stat.util.StatLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTask extends Task {

    public String sessionId = "";
    public String startTime = "";
    public long startMs = 0;
    public String endTime = "";
    /**
     * 0 means the session has not ended.
     */
    public long endMs = 0;
    public String activities = "";

    public SessionTask() {
        super(2);
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            data.put("session_id",sessionId);
            data.put("start_time",startTime);
            data.put("activities",activities);
            data.put("end_time",endTime);
            // The duration is endMs - startMs cast to int, so start 1,000,000 and end 1,045,000
            // give 45000. It is 0 while endMs is 0, and spans over Integer.MAX_VALUE ms (about
            // 24.8 days) wrap.
            data.put("duration_ms",(endMs!=0) ? (int)(endMs - startMs):0);

            json.put("type", getType());
            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void logSession(){
        StatLog.debug("id:"+sessionId+"start"+startTime+" end:" + endTime);
    }
}
