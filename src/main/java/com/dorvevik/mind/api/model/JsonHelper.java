package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.AddressCity;
import com.dorvevik.mind.entity.AddressData;
import com.dorvevik.mind.entity.AddressProvince;
import com.dorvevik.mind.entity.AreaSelection;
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
 * Area JSON: the answer of a/v1/city/areas, which is also the asset shopAddressCity.json and the
 * cached copy: {"data": [provinces]}, each province {"id", "name", "cities": [{"id", "name",
 * "areas": [{"id", "name"}]}]}; or the array of provinces alone.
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
        return parseAddressArray(new JSONObject(text).optJSONArray("data"));
    }

    public AddressData parseAddressArray(JSONArray array) throws JSONException {
        if (array == null) {
            throw new JSONException("no areas");
        }
        ArrayList<AddressProvince> provinces = new ArrayList<AddressProvince>();
        HashMap<String, AddressProvince> provinceMap = new HashMap<String, AddressProvince>();
        HashMap<String, AddressCity> cityMap = new HashMap<String, AddressCity>();
        HashMap<Integer, AddressCity> cityIdMap = new HashMap<Integer, AddressCity>();
        HashMap<String, AreaSelection> areaMap = new HashMap<String, AreaSelection>();
        String[] provinceNames = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject provinceJson = array.getJSONObject(i);
            // a city's districts: their names for the wheels, each with its id for the choice, under
            // the city's name and its own, as cities may have districts of the same name
            JSONArray cityArray = provinceJson.optJSONArray("cities");
            for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
                JSONObject cityJson = cityArray.getJSONObject(j);
                JSONArray areas = cityJson.optJSONArray("areas");
                JSONArray districtNames = new JSONArray();
                for (int k = 0; areas != null && k < areas.length(); k++) {
                    JSONObject area = areas.getJSONObject(k);
                    districtNames.put(area.getString("name"));
                    areaMap.put(cityJson.getString("name") + "/" + area.getString("name"), new AreaSelection(area.getString("id"), area.getString("name")));
                }
                cityJson.put("districtNames", districtNames);
            }
            AddressProvince province;
            try {
                province = GSON.fromJson(provinceJson.toString(), AddressProvince.class);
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
