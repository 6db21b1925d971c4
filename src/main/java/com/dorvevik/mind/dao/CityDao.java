package com.dorvevik.mind.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.CityEntity;
import com.dorvevik.mind.utils.AssetReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The cities the shop delivers to, read once from the asset shopAddressCity.json (provinces with
 * their cities), and the cities the user chose lately.
 */
public class CityDao {

    static final String ASSET = "shopAddressCity.json";
    static final String PREFS = "city_prefs";
    static final String KEY_RECENT = "recent_cities";
    static final int MAX_RECENT = 3;
    static final int HOT_COUNT = 8;

    private static CityDao instance;

    private final Context context;
    private final LinkedHashMap<String, ArrayList<City>> byProvince = new LinkedHashMap<>();
    private final ArrayList<City> cities = new ArrayList<>();

    private CityDao(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static synchronized CityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CityDao(context);
        }
        return instance;
    }

    private void load() {
        String json = AssetReader.readAsset(context, ASSET);
        if (json == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray provinces = root.optJSONArray("data");
            if (provinces == null) {
                return;
            }
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.optJSONObject(i);
                if (province == null) {
                    continue;
                }
                String provinceName = province.optString("name");
                ArrayList<City> list = new ArrayList<>();
                JSONArray items = province.optJSONArray("cities");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    if (item == null) {
                        continue;
                    }
                    City city = new CityEntity();
                    city.setId(item.optInt("id"));
                    city.setCityId(item.optInt("id"));
                    city.setName(item.optString("name"));
                    city.setCode(String.valueOf(item.optInt("id")));
                    city.setProvince(provinceName);
                    city.setProvinceId(province.optInt("id"));
                    list.add(city);
                    cities.add(city);
                }
                byProvince.put(provinceName, list);
            }
        } catch (Exception e) {
        }
    }

    /** Every city, in the order of the list. */
    public ArrayList<City> getCities() {
        return new ArrayList<>(cities);
    }

    /** The cities of one province by its id; 0 gives every city. */
    public ArrayList<City> getCities(int provinceId) {
        if (provinceId == 0) {
            return getCities();
        }
        ArrayList<City> list = new ArrayList<>();
        for (City city : cities) {
            if (city.getProvinceId() == provinceId) {
                list.add(city);
            }
        }
        return list;
    }

    public ArrayList<String> getProvinces() {
        return new ArrayList<>(byProvince.keySet());
    }

    public ArrayList<City> getCitiesByProvince(String province) {
        ArrayList<City> list = byProvince.get(province);
        return list == null ? new ArrayList<City>() : new ArrayList<>(list);
    }

    /** The first cities of the list, the big ones the list starts with. */
    public ArrayList<City> getHotCities() {
        return new ArrayList<>(cities.subList(0, Math.min(HOT_COUNT, cities.size())));
    }

    public City getCity(int id) {
        for (City city : cities) {
            if (city.getId() == id) {
                return city;
            }
        }
        return null;
    }

    public City findCity(int id) {
        return getCity(id);
    }

    public CityEntity getCityById(Integer id) {
        City city = id == null ? null : getCity(id);
        return city instanceof CityEntity ? (CityEntity) city : null;
    }

    /** The city's name, or "" when the id is not known. */
    public String getCityName(int id) {
        City city = getCity(id);
        return city == null ? "" : city.getName();
    }

    /** The cities chosen lately, newest first. */
    public ArrayList<City> getRecentCities() {
        ArrayList<City> list = new ArrayList<>();
        String ids = prefs().getString(KEY_RECENT, "");
        for (String id : ids.split(",")) {
            try {
                City city = getCity(Integer.parseInt(id));
                if (city != null) {
                    list.add(city);
                }
            } catch (NumberFormatException e) {
            }
        }
        return list;
    }

    public void addRecentCity(City chosen) {
        if (chosen == null) {
            return;
        }
        StringBuilder sb = new StringBuilder().append(chosen.getId());
        int kept = 1;
        for (City city : getRecentCities()) {
            if (city.getId() != chosen.getId() && kept < MAX_RECENT) {
                sb.append(',').append(city.getId());
                kept++;
            }
        }
        prefs().edit().putString(KEY_RECENT, sb.toString()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
