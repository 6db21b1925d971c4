/*
 * Holds the device, app and user-profile values that StatManager2.getDeviceInfo fills in one pass,
 * and that InitTask.addDeviceInfo copies into JSON. Strings default to "" and most ints to -1, and
 * those defaults are what the JSON carries for any field that was never set.
 */
package com.dorvevik.mind.stats.model;

import android.text.TextUtils;

public class DeviceInfo {
    /**
     * StatManager2 rebuilds the whole object while udid or productKey is empty, so the "" default
     * marks an incomplete instance.
     */
    private String udid = "";
    private String productKey = ""; // app key
    private String channelId = "";//app channel id
    private int versionCode = 0;//app version
    private String versionName = ""; //app version name

    private String osVersion = "";//sys version
    private int status = 0;
    private String language = "";//sys language
    private String resolution = "";//screen resolution
    private String deviceName = "";
    private String modelName = "";

    private String imei = "";
    private String imsi = "";//sim
    /**
     * No setter assigns haveGps, so getHaveGps returns -1.
     */
    private int haveGps = -1;
    /**
     * Set to 1 or 0 from the Wi-Fi state, and -1 until then.
     */
    private int haveWifi = -1;
    private String wifiMac = "";

    private String latitude = "";
    private String longitude = "";
    private String mccmnc = "";
    private String network = "";

    private String deviceToken = "";
    /**
     * Filled through setRoot: 1 when rooted, 0 when not, and -1 if never set.
     */
    private int isRoot = -1;
    /**
     * The profile fields from here to userId use -1 for "not set". StatManager2 fills them from
     * StatPrefs or from its setters.
     */
    private int birthYear =  -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    private int birthIsLunar = -1;
    private int gender = -1;
    private int userId = -1;
    private int birthCount = -1;
    /**
     * false until setFirstBoot runs, which getDeviceInfo does from the stored flag.
     */
    private boolean firstBoot;


    public int getGender() {
        return gender;
    }

    public int getUserId() {
        return userId;
    }

    public int getBirthCount() {
        return birthCount;
    }

    /**
     * Defaults to 0, unlike the -1 of the other profile ints.
     */
    private int cityId = 0;

    public int getCityId() {
        return cityId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setFirstBoot(boolean firstBoot) {
        this.firstBoot = firstBoot;
    }
    public boolean isFirstBoot(){
        return firstBoot;
    }
    public String getUdid() {
        return udid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setHaveWifi(int haveWifi) {
        this.haveWifi = haveWifi;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        // The only getter that normalizes: null or empty gives "", and anything else is trimmed,
        // so " abc\n" becomes "abc".
        if (TextUtils.isEmpty(channelId)) {
            return "";
        }
        return channelId.trim();
    }

    /**
     * Stored in isRoot and read back through getIsRoot.
     */
    public void setRoot(int root) {
        isRoot = root;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLanguage() {
        return language;
    }

    public void setBirthIsLunar(int birthIsLunar) {
        this.birthIsLunar = birthIsLunar;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getResolution() {
        return resolution;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModelName() {
        return modelName;
    }

    public void setBirthCount(int birthCount) {
        this.birthCount = birthCount;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getImsi() {
        return imsi;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getHaveGps() {
        return haveGps;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getHaveWifi() {
        return haveWifi;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public String getNetwork() {
        return network;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthIsLunar() {
        return birthIsLunar;
    }
}
