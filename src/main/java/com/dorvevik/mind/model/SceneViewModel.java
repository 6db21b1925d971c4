/*
 * Describes six inputs of a scene-editing form: gender, date, mobile, name, relation and remind
 * method. For each input it records whether the form shows it, whether it is required, and what
 * label it gets. parseJsonData is the only builder in the class; it reads one nested object per
 * input and copies its flags and title through the setters, and callers read them back through the
 * is/get methods. Being Serializable, an instance can be passed whole wherever Java serialization
 * is accepted.
 */
package com.dorvevik.mind.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 这个类为场景添加方面的视图
 */

public class SceneViewModel implements Serializable {

    private boolean requireGender;//是否需要必须填写性别
    private boolean showGender;//是否显示性别
    private String genderTitle;//显示性别的标题

    /**
     * Only the date input has a third flag; it comes from the hide_year key and, like the other
     * flags, stays false when its section is absent.
     */
    private boolean canHideYear;//是否能隐藏年份
    private boolean requireDate;//是否需要填写日期
    private boolean showDate;//是否显示日期
    private String dateTitle;//显示日期的标题

    private boolean requireMobile;//是否需要填写手机号
    private boolean showMobile;//是否显示手机号
    private String mobileTitle;//显示手机号的标题

    private boolean requireName;//是否需要填写名字
    private boolean showName;//是否显示名字
    private String nameTitle;//显示名字的标题

    private boolean requireRelation;//是否需要选择类型
    private boolean showRelation;//是否显示类型
    private String relationTitle;//显示类型的标题

    private boolean requireRemind;//是否需要选择提醒方式
    private boolean showRemind;//是否显示提醒方式
    private String remindTitle;//显示提醒方式的标题

    /**
     * Returns null only for a null argument; otherwise it always returns an object, even for {},
     * where every flag is false and every title null. Sections are independent: a missing or
     * non-object section is skipped and its fields keep those defaults. A present section with no
     * title key gets an empty string from optString, so {"mobile":{"show":true}} gives showMobile
     * true, requireMobile false and mobileTitle "".
     */
    public static SceneViewModel parseJsonData(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        SceneViewModel sceneViewModel = new SceneViewModel();
        //解析性别
        JSONObject genderObject = jsonObject.optJSONObject("gender");
        if (genderObject != null) {
            sceneViewModel.setRequireGender(genderObject.optBoolean("required", false));
            sceneViewModel.setShowGender(genderObject.optBoolean("show", false));
            sceneViewModel.setGenderTitle(genderObject.optString("title"));
        }
        //解析日期
        JSONObject dateObject = jsonObject.optJSONObject("gift_time");
        // The date input is read from the gift_time key rather than a key named date, and it is
        // the only section that also supplies canHideYear.
        if (dateObject != null) {
            sceneViewModel.setCanHideYear(dateObject.optBoolean("hide_year", false));
            sceneViewModel.setRequireDate(dateObject.optBoolean("required", false));
            sceneViewModel.setShowDate(dateObject.optBoolean("show", false));
            sceneViewModel.setDateTitle(dateObject.optString("title"));
        }
        //解析手机号
        JSONObject mobileObject = jsonObject.optJSONObject("mobile");
        if (mobileObject != null) {
            sceneViewModel.setRequireMobile(mobileObject.optBoolean("required", false));
            sceneViewModel.setShowMobile(mobileObject.optBoolean("show", false));
            sceneViewModel.setMobileTitle(mobileObject.optString("title"));
        }
        //解析名字
        JSONObject nameObject = jsonObject.optJSONObject("receiver");
        // The name fields come from the receiver key.
        if (nameObject != null) {
            sceneViewModel.setRequireName(nameObject.optBoolean("required", false));
            sceneViewModel.setShowName(nameObject.optBoolean("show", false));
            sceneViewModel.setNameTitle(nameObject.optString("title"));
        }
        //解析类型
        JSONObject  relationObject = jsonObject.optJSONObject("relation");
        // optBoolean with false as the fallback also turns a value that is neither a boolean nor a
        // true/false string into false, so a malformed flag reads as hidden or optional.
        if (relationObject != null) {
            sceneViewModel.setRequireRelation(relationObject.optBoolean("required", false));
            sceneViewModel.setShowRelation(relationObject.optBoolean("show", false));
            sceneViewModel.setRelationTitle(relationObject.optString("title"));
        }
        //解析提醒方式
        JSONObject remindObject = jsonObject.optJSONObject("remind");
        if (remindObject != null) {
            sceneViewModel.setRequireRemind(remindObject.optBoolean("required", false));
            sceneViewModel.setShowRemind(remindObject.optBoolean("show", false));
            sceneViewModel.setRemindTitle(remindObject.optString("title"));
        }
        return sceneViewModel;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public String getGenderTitle() {
        return genderTitle;
    }

    public String getMobileTitle() {
        return mobileTitle;
    }

    public String getNameTitle() {
        return nameTitle;
    }

    public String getRelationTitle() {
        return relationTitle;
    }

    public String getRemindTitle() {
        return remindTitle;
    }

    /**
     * The getters and setters below are plain field access with no checks. A caller can set
     * require to true while show stays false, and parseJsonData likewise copies both flags exactly
     * as sent.
     */
    public boolean isCanHideYear() {
        return canHideYear;
    }

    public boolean isRequireDate() {
        return requireDate;
    }

    public boolean isRequireGender() {
        return requireGender;
    }

    public boolean isRequireMobile() {
        return requireMobile;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public boolean isRequireRelation() {
        return requireRelation;
    }

    public boolean isRequireRemind() {
        return requireRemind;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowGender() {
        return showGender;
    }

    public boolean isShowMobile() {
        return showMobile;
    }

    public boolean isShowName() {
        return showName;
    }

    public boolean isShowRelation() {
        return showRelation;
    }

    public boolean isShowRemind() {
        return showRemind;
    }

    /**
     * Setters are public, so an instance parsed from JSON can be changed afterward; nothing ties
     * it back to the source object.
     */
    public void setCanHideYear(boolean canHideYear) {
        this.canHideYear = canHideYear;
    }

    public void setDateTitle(String dateTitle) {
        this.dateTitle = dateTitle;
    }

    public void setGenderTitle(String genderTitle) {
        this.genderTitle = genderTitle;
    }

    public void setMobileTitle(String mobileTitle) {
        this.mobileTitle = mobileTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public void setRelationTitle(String relationTitle) {
        this.relationTitle = relationTitle;
    }

    public void setRemindTitle(String remindTitle) {
        this.remindTitle = remindTitle;
    }

    public void setRequireDate(boolean requireDate) {
        this.requireDate = requireDate;
    }

    public void setRequireGender(boolean requireGender) {
        this.requireGender = requireGender;
    }

    public void setRequireMobile(boolean requireMobile) {
        this.requireMobile = requireMobile;
    }

    public void setRequireName(boolean requireName) {
        this.requireName = requireName;
    }

    public void setRequireRelation(boolean requireRelation) {
        this.requireRelation = requireRelation;
    }

    public void setRequireRemind(boolean requireRemind) {
        this.requireRemind = requireRemind;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setShowGender(boolean showGender) {
        this.showGender = showGender;
    }

    public void setShowMobile(boolean showMobile) {
        this.showMobile = showMobile;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setShowRelation(boolean showRelation) {
        this.showRelation = showRelation;
    }

    public void setShowRemind(boolean showRemind) {
        this.showRemind = showRemind;
    }
}
