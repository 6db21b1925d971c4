package com.dorvevik.mind.sns.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A button the server offers on an order: its id, label and the link it opens.
 */
public class OrderAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String label;
    private String url;

    public static OrderAction fromJSON(JSONObject o) {
        OrderAction action = new OrderAction();
        action.id = o.optInt("id");
        action.label = o.optString("label", o.optString("name"));
        action.url = o.optString("url");
        return action;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
