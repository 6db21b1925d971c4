/*
 * Init record with type 1, whose toJson carries only the client time. The static addDeviceInfo
 * copies every DeviceInfo value into a given JSON object under snake_case keys.
 */
package com.dorvevik.mind.stats.model;

import com.dorvevik.mind.session.StatManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class InitTask extends Task {

    /**
     * Stays "" unless set. StatManager2.onLaunch fills it before queueing the record.
     */
    public String clientTime = "";  // 客户端时间戳

    public InitTask() {
        super(1);
    }

    /**
     * Adds the keys to the given object and returns that same object. getDeviceInfo(null) may
     * build the device info on first use.
     */
    public static JSONObject addDeviceInfo(JSONObject json){
        StatManager2 statManager = StatManager2.getInstance();
        DeviceInfo di = statManager.getDeviceInfo(null);

        try {
            json.put("udid", di.getUdid());
            json.put("product_key", di.getProductKey());
            json.put("channel_id", di.getChannelId());
            json.put("os_version", di.getOsVersion());
            json.put("version_code", di.getVersionCode());
            json.put("version_name", di.getVersionName());


            json.put("language", di.getLanguage());
            json.put("resolution", di.getResolution());
            json.put("device_name", di.getDeviceName());
            json.put("model_name", di.getModelName());
            json.put("imei", di.getImei());
            json.put("imsi", di.getImsi());

            json.put("have_gps", di.getHaveGps());
            json.put("have_wifi", di.getHaveWifi());
            json.put("wifi_mac", di.getWifiMac());
            json.put("latitude", di.getLatitude());
            json.put("longitude", di.getLongitude());
            json.put("mccmnc", di.getMccmnc());
            json.put("network", di.getNetwork());

            json.put("device_token", di.getDeviceToken());
            json.put("is_root", di.getIsRoot());
            // Sent as the string "1" or "0", while the other flags stay ints.
            json.put("first_boot", di.isFirstBoot() ? "1":"0");
            json.put("birth_year", di.getBirthYear());
            json.put("birth_month", di.getBirthMonth());
            json.put("birth_day", di.getBirthDay());
            json.put("birth_islunar", di.getBirthIsLunar());
            json.put("gender", di.getGender());
            json.put("userid",di.getUserId());
            json.put("birthcnt",di.getBirthCount());
            json.put("cityId",di.getCityId());
        } catch (JSONException ignored) {
        }

        return json;
    }

    @Override
    public JSONObject toJson() {
        // Device fields are not part of this record. They are added only through addDeviceInfo.
        JSONObject json = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            data.put("client_time", clientTime);
            json.put("type", getType());
            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
