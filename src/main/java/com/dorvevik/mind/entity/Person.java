package com.dorvevik.mind.entity;

import android.text.TextUtils;

import com.dorvevik.mind.calendar.DateUtils;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.LunarDate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One record of the reminder book (table zremind): a person's birthday or an anniversary, with the
 * contact data it came from. Year 0 means the year is not known. calendarType 1 marks a lunar date,
 * whose leap month is a negative month.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Gender as the app's screens set it: 1 a man, 0 a woman, -1 not chosen yet. */
    public static final int GENDER_UNKNOWN = -1;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 0;

    public static final int CALENDAR_SOLAR = 0;
    public static final int CALENDAR_LUNAR = 1;

    /** type: a birthday or an anniversary (memorial day). */
    public static final int TYPE_BIRTHDAY = 0;
    public static final int TYPE_ANNIVERSARY = 1;

    private int id;
    private String uuid;
    private String remoteId;
    private String uid;
    private String owner;
    private String name;
    private String pinyin;
    private String phone;
    private String avatar;
    private String avatarUrl;
    private String remark = "";
    private String note;
    private String area;
    private String contactName;
    private String contactId;
    private String contactBirthday;
    private String inviteSource;
    private String source;
    private String sourceId;
    private String key;
    private String uniqueKey;
    private String linkedId;
    private String relatedId;
    private String relationName;
    private String section;
    private String title;
    private String subtitle;
    private String description;
    private String photos;
    private int gender = GENDER_UNKNOWN;
    private int year;
    private int month;
    private int day;
    private int hour = -1;
    private int calendarType = CALENDAR_SOLAR;
    private int dateType;
    private int type = TYPE_BIRTHDAY;
    private int relation;
    private int relationId;
    private int relationType;
    private int category;
    private int level;
    private int status;
    private int statusCode;
    /** The days to remind on, a bit for each day before (bit 0 the day itself); -1 when never given. */
    private int remindDays = -1;
    private int remindFlags;
    private int remindState;
    private int bornTag = -1;
    private int zodiacIndex = -1;
    private int cityId;
    private int flag;
    private int letterHash;
    private int sectionId;
    private int sourceType;
    private int bindStatus;
    private int count;
    private int kind;
    private long createTime;
    private long sortTime;
    private long timestamp;
    private long birthTime;
    private boolean selected;
    private boolean checked;
    private ArrayList<String> names = new ArrayList<>();

    public Person() {
    }

    /** Persons from a server list; entries that are not objects are skipped. */
    public static ArrayList<Person> parseArrayFromJSON(JSONArray array) {
        ArrayList<Person> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(fromJSON(object));
            }
        }
        return list;
    }

    public static Person fromJSON(JSONObject o) {
        Person p = new Person();
        p.id = o.optInt("localid", o.optInt("id", 0));
        p.remoteId = o.optString("id", null);
        p.uuid = o.optString("uuid", null);
        p.uid = o.optString("uid", null);
        p.name = o.optString("name", null);
        p.phone = o.optString("phone", null);
        p.avatar = o.optString("avatar", null);
        p.remark = o.optString("remark", "");
        p.gender = o.optInt("gender", GENDER_UNKNOWN);
        p.year = o.optInt("year", 0);
        p.month = o.optInt("month", 0);
        p.day = o.optInt("day", 0);
        p.calendarType = o.optInt("islunar", o.optInt("calendar_type", CALENDAR_SOLAR));
        p.type = o.optInt("type", TYPE_BIRTHDAY);
        p.relation = o.optInt("relation", 0);
        p.status = o.optInt("status", 0);
        p.createTime = o.optLong("create_time", 0);
        return p;
    }

    // ---- identity ----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLocalId() {
        return id;
    }

    public void setLocalId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getServerId() {
        return remoteId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return uid;
    }

    /** The account that owns the record. */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /** The record (local id as text) that this memory is linked to. */
    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    // ---- names and contact ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (name != null && !names.contains(name)) {
            names.add(name);
        }
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(contactName)) {
            return contactName;
        }
        return name;
    }

    public String getSortName() {
        return TextUtils.isEmpty(pinyin) ? (name == null ? "" : name) : pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactBirthday() {
        return contactBirthday;
    }

    public void setContactBirthday(String contactBirthday) {
        this.contactBirthday = contactBirthday;
    }

    /** Never null: the record screens trim and hash it as it is. */
    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRawPhone() {
        return phone;
    }

    /** The phone with everything but digits removed and a leading +86/0086 dropped. */
    public String getNormalizedPhone() {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    public ArrayList<String> getIdentifiers() {
        ArrayList<String> list = new ArrayList<>();
        String normalized = getNormalizedPhone();
        if (!TextUtils.isEmpty(normalized)) {
            list.add(normalized);
        }
        if (!TextUtils.isEmpty(name)) {
            list.add(name);
        }
        return list;
    }

    /** Never null: the merge screen hashes it as it is. */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return TextUtils.isEmpty(avatarUrl) ? avatar : avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The remark, never null. */
    public String getRemarkOrEmpty() {
        return remark == null ? "" : remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? name : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getLetterHash() {
        return letterHash;
    }

    public void setLetterHash(int letterHash) {
        this.letterHash = letterHash;
    }

    public String getInviteSource() {
        return inviteSource;
    }

    public void setInviteSource(String inviteSource) {
        this.inviteSource = inviteSource;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    // ---- gender and relation ----

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSex() {
        return gender;
    }

    public void setSex(int sex) {
        this.gender = sex;
    }

    public boolean hasGender() {
        return gender == GENDER_MALE || gender == GENDER_FEMALE;
    }

    public boolean isGenderUnknown() {
        return !hasGender();
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // ---- state ----

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getRemindDays() {
        return remindDays;
    }

    public void setRemindDays(int remindDays) {
        this.remindDays = remindDays;
    }

    public int getRemindFlags() {
        return remindFlags;
    }

    public void setRemindFlags(int remindFlags) {
        this.remindFlags = remindFlags;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Time of birth as minutes of the day, -1 when not set. */
    public long getBirthTime() {
        return hour < 0 ? -1 : hour * 60L;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    /** The sample record the app adds itself has the source "default". */
    public static final String SOURCE_DEFAULT = "default";

    public boolean isDefault() {
        return SOURCE_DEFAULT.equals(source);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(name) && hasBirthday();
    }

    public boolean isComplete() {
        return !TextUtils.isEmpty(name) && hasBirthday() && hasGender();
    }

    public boolean isInfoComplete() {
        return isComplete() && year > 0;
    }

    // ---- the date ----

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getBirthYear() {
        return year;
    }

    public int getBirthMonth() {
        return month;
    }

    public int getBirthDay() {
        return day;
    }

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    /** 1 for a lunar date, 0 for a solar one (column islunar). */
    public int getLunarFlag() {
        return calendarType == CALENDAR_LUNAR ? 1 : 0;
    }

    public boolean isCalendarTypeSet() {
        return calendarType == CALENDAR_SOLAR || calendarType == CALENDAR_LUNAR;
    }

    public boolean isLunar() {
        return calendarType == CALENDAR_LUNAR;
    }

    public boolean isLunarBased() {
        return isLunar();
    }

    public boolean isLunarRepeat() {
        return isLunar();
    }

    public boolean isYearIgnored() {
        return year <= 0;
    }

    public boolean hasBirthday() {
        return month != 0 && day > 0;
    }

    /** Anniversaries fall on a fixed date; birthdays are counted as ages. */
    public boolean isFixedDate() {
        return type == TYPE_ANNIVERSARY;
    }

    public Birthday getBirthday() {
        if (!hasBirthday()) {
            return null;
        }
        Birthday birthday = new Birthday(year, month, day, isLunar());
        birthday.setPerson(this);
        return birthday;
    }

    public void setBirthday(Birthday birthday) {
        if (birthday == null) {
            year = 0;
            month = 0;
            day = 0;
            return;
        }
        year = birthday.getYear();
        month = birthday.getMonth();
        day = birthday.getDay();
        calendarType = birthday.getCalendarType();
    }

    /** True when the next occurrence is today. */
    public boolean isBirthday() {
        return hasBirthday() && getDaysLeft() == 0;
    }

    /**
     * The solar date of birth. Without a known year the date is taken in the current year; null
     * when there is no date or a lunar date does not exist.
     */
    public BirthDate getSolarDate() {
        if (!hasBirthday()) {
            return null;
        }
        if (!isLunar()) {
            return new BirthDate(year > 0 ? year : BirthDate.today().getYear(), month, day);
        }
        int lunarYear = year > 0 ? year : BirthDate.today().getLunarDate().getYear();
        return new LunarDate(lunarYear, month, day).toSolar();
    }

    public BirthDate getBirthDate() {
        return getSolarDate();
    }

    public BirthDate getSolarBirthDate() {
        return getSolarDate();
    }

    public BirthDate getDate() {
        return getSolarDate();
    }

    /** The lunar date of birth: as entered for a lunar record, converted for a solar one. */
    public LunarDate getLunarDate() {
        if (!hasBirthday()) {
            return null;
        }
        if (isLunar()) {
            return new LunarDate(year > 0 ? year : BirthDate.today().getLunarDate().getYear(), month, day);
        }
        BirthDate solar = getSolarDate();
        return solar == null ? null : solar.getLunarDate();
    }

    public LunarDate getLunarBirthDate() {
        return getLunarDate();
    }

    /**
     * Days from today to the next time the solar month and day come round (0 = today). February
     * 29 falls on February 28 in other years, and then flag is set.
     */
    public int getSolarDays(ChangeFlag flag) {
        BirthDate solar = getSolarDate();
        if (solar == null) {
            return -1;
        }
        BirthDate today = BirthDate.today();
        for (int y = today.getYear(); y <= today.getYear() + 1; y++) {
            int d = Math.min(solar.getDay(), BirthDate.daysOfMonth(y, solar.getMonth()));
            BirthDate next = new BirthDate(y, solar.getMonth(), d);
            int days = today.daysTo(next);
            if (days >= 0) {
                if (flag != null) {
                    flag.setChanged(d != solar.getDay());
                }
                return days;
            }
        }
        return -1;
    }

    /**
     * Days from today to the next time the lunar month and day come round (0 = today). A leap month
     * counts as its ordinary month; a 30th in a 29-day month falls on the 29th, and then flag is
     * set.
     */
    public int getLunarDays(ChangeFlag flag) {
        LunarDate lunar = getLunarDate();
        if (lunar == null) {
            return -1;
        }
        BirthDate today = BirthDate.today();
        LunarDate todayLunar = today.getLunarDate();
        if (todayLunar == null) {
            return -1;
        }
        int m = Math.abs(lunar.getMonth());
        for (int y = todayLunar.getYear() - 1; y <= todayLunar.getYear() + 1; y++) {
            if (y < LunarDate.MIN_YEAR || y > LunarDate.MAX_YEAR) {
                continue;
            }
            int d = Math.min(lunar.getDay(), LunarDate.monthDays(y, m));
            BirthDate next = new LunarDate(y, m, d).toSolar();
            if (next == null) {
                continue;
            }
            int days = today.daysTo(next);
            if (days >= 0) {
                if (flag != null) {
                    flag.setChanged(d != lunar.getDay());
                }
                return days;
            }
        }
        return -1;
    }

    public int getSolarDaysLeft() {
        return getSolarDays(null);
    }

    public int getLunarDaysLeft() {
        return getLunarDays(null);
    }

    /** Days until the next occurrence on the record's own calendar. */
    public int getDaysLeft() {
        return isLunar() ? getLunarDaysLeft() : getSolarDaysLeft();
    }

    public int getDaysUntil() {
        return getDaysLeft();
    }

    /** Age (or anniversary count) reached at the next solar occurrence; 0 without a year. */
    public int getSolarYears() {
        BirthDate solar = getSolarDate();
        if (solar == null || year <= 0) {
            return 0;
        }
        BirthDate today = BirthDate.today();
        return today.getYear() - solar.getYear() + (passedThisYear(today, solar.getMonth(), solar.getDay()) ? 1 : 0);
    }

    /** Count reached at the next lunar occurrence; 0 without a year. */
    public int getLunarYears() {
        LunarDate lunar = getLunarDate();
        LunarDate todayLunar = BirthDate.today().getLunarDate();
        if (lunar == null || todayLunar == null || year <= 0) {
            return 0;
        }
        int m = Math.abs(lunar.getMonth());
        int tm = Math.abs(todayLunar.getMonth());
        boolean passed = tm > m || (tm == m && todayLunar.getDay() > lunar.getDay());
        return todayLunar.getYear() - lunar.getYear() + (passed ? 1 : 0);
    }

    private static boolean passedThisYear(BirthDate today, int month, int day) {
        return today.getMonth() > month || (today.getMonth() == month && today.getDay() > day);
    }

    public int getYears() {
        return isLunar() ? getLunarYears() : getSolarYears();
    }

    public int getYearCount() {
        return getYears();
    }

    /** Full years of age today on the solar calendar; 0 without a year. */
    public int getSolarAge() {
        BirthDate solar = getSolarDate();
        if (solar == null || year <= 0) {
            return 0;
        }
        BirthDate today = BirthDate.today();
        int age = today.getYear() - solar.getYear();
        if (today.getMonth() < solar.getMonth()
                || (today.getMonth() == solar.getMonth() && today.getDay() < solar.getDay())) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Full years of age today on the lunar calendar; 0 without a year. */
    public int getLunarAge() {
        LunarDate lunar = getLunarDate();
        LunarDate todayLunar = BirthDate.today().getLunarDate();
        if (lunar == null || todayLunar == null || year <= 0) {
            return 0;
        }
        int m = Math.abs(lunar.getMonth());
        int tm = Math.abs(todayLunar.getMonth());
        int age = todayLunar.getYear() - lunar.getYear();
        if (tm < m || (tm == m && todayLunar.getDay() < lunar.getDay())) {
            age--;
        }
        return Math.max(age, 0);
    }

    public int getAge() {
        return isLunar() ? getLunarAge() : getSolarAge();
    }

    /** Shengxiao index 0 (rat) .. 11 (pig) from the lunar year, or the stored tag. */
    public int getBornTag() {
        if (bornTag >= 0) {
            return bornTag;
        }
        LunarDate lunar = year > 0 ? getLunarDate() : null;
        return lunar == null ? bornTag : DateUtils.getAnimalIndex(lunar.getYear());
    }

    public void setBornTag(int bornTag) {
        this.bornTag = bornTag;
    }

    /** Star sign index 0 (摩羯) .. 11 (射手) from the solar date, or the stored one. */
    public int getZodiacIndex() {
        if (zodiacIndex >= 0) {
            return zodiacIndex;
        }
        BirthDate solar = getSolarDate();
        // with no date, -1 stays: the star-sign test reads it as "not chosen"
        return solar == null ? zodiacIndex : DateUtils.getConstellationIndex(solar.getMonth(), solar.getDay());
    }

    public void setZodiacIndex(int zodiacIndex) {
        this.zodiacIndex = zodiacIndex;
    }

    /** For example 1990年5月3日 (solar), or 5月3日 without a year. */
    public String getSolarDateText() {
        BirthDate solar = getSolarDate();
        if (solar == null) {
            return "";
        }
        return year > 0 ? solar.getDateText() : solar.getMonth() + "月" + solar.getDay() + "日";
    }

    /** For example 农历庚午年四月初九, or 农历四月初九 without a year. */
    public String getLunarDateText() {
        LunarDate lunar = getLunarDate();
        if (lunar == null) {
            return "";
        }
        String text = DateUtils.getLunarMonthName(lunar.getMonth()) + DateUtils.getLunarDayName(lunar.getDay());
        return "农历" + (year > 0 ? DateUtils.getLunarYearName(lunar.getYear()) + "年" : "") + text;
    }

    public String getDateText() {
        return isLunar() ? getLunarDateText() : getSolarDateText();
    }

    public String getBirthdayText() {
        return hasBirthday() ? getDateText() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Person)) {
            return false;
        }
        Person other = (Person) o;
        return id != 0 && id == other.id;
    }

    @Override
    public int hashCode() {
        return id != 0 ? id : System.identityHashCode(this);
    }
}
