package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.AddressCity;
import com.dorvevik.mind.entity.AddressData;
import com.dorvevik.mind.entity.AddressProvince;
import com.dorvevik.mind.entity.FamousMan;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the area tree (provinces, their cities, the cities' districts) and the famous-people
 * lists from the server's or a bundled asset's JSON.
 * <p>
 * Area JSON: an array of provinces {"id", "name", "cities": [{"id", "name", "districtNames":
 * [...]}]}, or an object holding it under "areas" (the server's answer, the cached copy).
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    public AddressData parseAddressData(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            throw new JSONException("no area data");
        }
        String text = json.trim();
        if (text.startsWith("[")) {
            return parseAddressArray(new JSONArray(text));
        }
        JSONObject o = new JSONObject(text);
        JSONArray areas = o.optJSONArray("areas");
        if (areas == null && o.optJSONObject("data") != null) {
            areas = o.optJSONObject("data").optJSONArray("areas");
        }
        if (areas == null) {
            throw new JSONException("no areas");
        }
        return parseAddressArray(areas);
    }

    public AddressData parseAddressArray(JSONArray array) throws JSONException {
        if (array == null) {
            throw new JSONException("no areas");
        }
        ArrayList<AddressProvince> provinces = new ArrayList<AddressProvince>();
        HashMap<String, AddressProvince> provinceMap = new HashMap<String, AddressProvince>();
        HashMap<String, AddressCity> cityMap = new HashMap<String, AddressCity>();
        HashMap<Integer, AddressCity> cityIdMap = new HashMap<Integer, AddressCity>();
        HashMap<String, String[]> areaMap = new HashMap<String, String[]>();
        String[] provinceNames = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            AddressProvince province;
            try {
                province = GSON.fromJson(array.getJSONObject(i).toString(), AddressProvince.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            }
            ArrayList<AddressCity> cities = province.getCities() == null ? new ArrayList<AddressCity>()
                    : province.getCities();
            String[] cityNames = new String[cities.size()];
            for (int j = 0; j < cities.size(); j++) {
                AddressCity city = cities.get(j);
                cityNames[j] = city.getName();
                city.setProvince(province, j);
                cityMap.put(city.getName(), city);
                cityIdMap.put(city.getId(), city);
                areaMap.put(city.getName(), city.getDistrictNames() == null ? new String[0] : city.getDistrictNames());
            }
            province.setCityNames(cityNames);
            provinceNames[i] = province.getName();
            provinceMap.put(province.getName(), province);
            provinces.add(province);
        }
        return new AddressData(provinces, provinceNames, provinceMap, cityMap, cityIdMap, areaMap);
    }

    public ArrayList<FamousMan> parseFamousmanList(JSONArray array) {
        ArrayList<FamousMan> list = new ArrayList<FamousMan>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(GSON.fromJson(o.toString(), FamousMan.class));
            }
        }
        return list;
    }

    /** A search answer has the same items as the list. */
    public ArrayList<FamousMan> parseFamousmanSearch(JSONArray array) {
        return parseFamousmanList(array);
    }
}
