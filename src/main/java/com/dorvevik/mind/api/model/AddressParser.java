package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.AddressData;

import org.json.JSONException;

/**
 * Reads the area tree of the filter screens (same JSON as {@link JsonHelper}).
 */
public class AddressParser {

    public AddressData parse(String json) throws JSONException {
        return new JsonHelper().parseAddressData(json);
    }
}
