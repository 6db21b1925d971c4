package com.dorvevik.mind.push;

import org.json.JSONObject;

/**
 * Reads the JSON of a push message: {id, type ("notify"/"open"), title, content, uri, min_version}.
 */
public class PushMessageParser {

    /** The action of the message, or null when it is not such JSON. */
    public static PushAction parse(String message) {
        if (message == null || message.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(message);
            PushAction action = new PushAction();
            action.setId(o.optString("id", null));
            action.setType(o.optString("type", PushAction.TYPE_NOTIFY));
            action.setTitle(o.optString("title", null));
            action.setContent(o.optString("content", o.optString("text", null)));
            String uri = o.optString("uri", o.optString("url", null));
            if (uri != null) {
                uri = uri.replace("birthdayplus://", "xydd://");
            }
            action.setUri(uri);
            action.setMinVersion(o.optInt("min_version", 0));
            return action;
        } catch (Exception e) {
            return null;
        }
    }
}
