package com.dorvevik.mind.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The reminder book: records (table zremind) and groups, through Android's own SQLite API. Every
 * value goes into SQL as a parameter. Changes that other screens must see are announced with the
 * broadcast com.octinn.person.update. Column dirty holds the time (ms) of a record's last write,
 * read back as its timestamp.
 */
public class DaoManager {

    public static final String ACTION_PERSON_UPDATE = "com.octinn.person.update";

    /** Pseudo groups of the menu: the records in no group and the ones from the phone book. */
    public static final long GROUP_UNGROUPED = -3;
    public static final long GROUP_EXTRA = -2;
    public static final String SOURCE_CONTACT = "contact";

    private static DaoManager instance;

    private final Context context;
    private final PersonDbHelper helper;

    private DaoManager(Context context) {
        this.context = context.getApplicationContext();
        this.helper = new PersonDbHelper(this.context);
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager(MyApplication.getInstance());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---- rows ----

    static ContentValues toValues(Person p) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", p.getUuid());
        cv.put("remote_id", p.getRemoteId());
        cv.put("uid", p.getUid());
        cv.put("owner", p.getOwner());
        cv.put("name", p.getName());
        cv.put("pinyin", p.getPinyin());
        cv.put("phone", p.getPhone());
        cv.put("avatar", p.getAvatar());
        cv.put("remark", p.getRemark());
        cv.put("note", p.getNote());
        cv.put("area", p.getArea());
        cv.put("city_id", p.getCityId());
        cv.put("contact_id", p.getContactId());
        cv.put("source", p.getSource());
        cv.put("source_id", p.getSourceId());
        cv.put("linked_id", p.getLinkedId());
        cv.put("related_id", p.getRelatedId());
        cv.put("relation_name", p.getRelationName());
        cv.put("gender", p.getGender());
        cv.put("year", p.getYear());
        cv.put("month", p.getMonth());
        cv.put("day", p.getDay());
        cv.put("hour", p.getHour());
        cv.put("islunar", p.getLunarFlag());
        cv.put("type", p.getType());
        cv.put("relation", p.getRelation());
        cv.put("relation_id", p.getRelationId());
        cv.put("relation_type", p.getRelationType());
        cv.put("category", p.getCategory());
        cv.put("level", p.getLevel());
        cv.put("status", p.getStatus());
        cv.put("remind_days", p.getRemindDays());
        cv.put("remind_flags", p.getRemindFlags());
        cv.put("remind_state", p.getRemindState());
        cv.put("create_time", p.getCreateTime());
        cv.put("sort_time", p.getSortTime());
        return cv;
    }

    static Person fromCursor(Cursor c) {
        Person p = new Person();
        p.setLocalId(c.getInt(c.getColumnIndexOrThrow("localid")));
        p.setUuid(str(c, "uuid"));
        p.setRemoteId(str(c, "remote_id"));
        p.setUid(str(c, "uid"));
        p.setOwner(str(c, "owner"));
        p.setName(str(c, "name"));
        p.setPinyin(str(c, "pinyin"));
        p.setPhone(str(c, "phone"));
        p.setAvatar(str(c, "avatar"));
        p.setRemark(str(c, "remark"));
        p.setNote(str(c, "note"));
        p.setArea(str(c, "area"));
        p.setCityId(num(c, "city_id"));
        p.setContactId(str(c, "contact_id"));
        p.setSource(str(c, "source"));
        p.setSourceId(str(c, "source_id"));
        p.setLinkedId(str(c, "linked_id"));
        p.setRelatedId(str(c, "related_id"));
        p.setRelationName(str(c, "relation_name"));
        p.setGender(num(c, "gender"));
        p.setYear(num(c, "year"));
        p.setMonth(num(c, "month"));
        p.setDay(num(c, "day"));
        p.setHour(num(c, "hour"));
        p.setCalendarType(num(c, "islunar"));
        p.setType(num(c, "type"));
        p.setRelation(num(c, "relation"));
        p.setRelationId(num(c, "relation_id"));
        p.setRelationType(num(c, "relation_type"));
        p.setCategory(num(c, "category"));
        p.setLevel(num(c, "level"));
        p.setStatus(num(c, "status"));
        p.setRemindDays(num(c, "remind_days"));
        p.setRemindFlags(num(c, "remind_flags"));
        p.setRemindState(num(c, "remind_state"));
        p.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
        p.setSortTime(c.getLong(c.getColumnIndexOrThrow("sort_time")));
        p.setTimestamp(c.getLong(c.getColumnIndexOrThrow("dirty")));
        return p;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private ArrayList<Person> select(String where, String[] args, String orderBy) {
        ArrayList<Person> list = new ArrayList<>();
        Cursor c = db().query(PersonDbHelper.TABLE_PERSON, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private Person selectOne(String where, String[] args) {
        ArrayList<Person> list = select(where, args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String whereOf(int queryType) {
        switch (queryType) {
            case QueryType.OPER_BIRTHDAY:
                return "deleted=0 AND type=" + Person.TYPE_BIRTHDAY;
            case QueryType.OPER_ANNIVERSARY:
                return "deleted=0 AND type=" + Person.TYPE_ANNIVERSARY;
            case QueryType.OPER_DELETED:
                return "deleted=1";
            case QueryType.OPER_ALL:
            default:
                return "deleted=0";
        }
    }

    // ---- queries ----

    /** The records of one QueryType, oldest first. */
    public ArrayList<Person> query(int queryType) {
        return select(whereOf(queryType), null, "localid");
    }

    public int count(int queryType) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + PersonDbHelper.TABLE_PERSON + " WHERE "
                + whereOf(queryType), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public int getCount(int queryType) {
        return count(queryType);
    }

    public int countByType(int queryType) {
        return count(queryType);
    }

    public ArrayList<Person> getAll() {
        return query(QueryType.OPER_ALL);
    }

    public ArrayList<Person> getAllPersons() {
        return query(QueryType.OPER_ALL);
    }

    public Person getPersonById(long localId) {
        return selectOne("localid=?", new String[]{String.valueOf(localId)});
    }

    public Person getPersonByLocalId(long localId) {
        return getPersonById(localId);
    }

    public Person getById(long localId) {
        return getPersonById(localId);
    }

    public Person getPerson(long localId) {
        return getPersonById(localId);
    }

    /** A memory (a record linked to another one) by its local id; null when there is none. */
    public Person getMemory(long localId) {
        return selectOne("localid=? AND deleted=0 AND linked_id IS NOT NULL AND linked_id<>''",
                new String[]{String.valueOf(localId)});
    }

    /** The memories linked to the record whose local id is linkedId. */
    public ArrayList<Person> getLinkedPersons(String linkedId) {
        return select("deleted=0 AND linked_id=?", new String[]{linkedId}, "localid");
    }

    /** Records whose phone is the given number. */
    public ArrayList<Person> getByPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new ArrayList<>();
        }
        return select("deleted=0 AND phone=?", new String[]{phone}, "localid");
    }

    /** True when a record with the same name and date (or the same phone) is already kept. */
    public boolean exists(Person p) {
        if (p == null) {
            return false;
        }
        if (!TextUtils.isEmpty(p.getPhone()) && !getByPhone(p.getPhone()).isEmpty()) {
            return true;
        }
        if (TextUtils.isEmpty(p.getName())) {
            return false;
        }
        return selectOne("deleted=0 AND name=? AND month=? AND day=? AND islunar=?",
                new String[]{p.getName(), String.valueOf(p.getMonth()), String.valueOf(p.getDay()),
                        String.valueOf(p.getLunarFlag())}) != null;
    }

    /** Solar birthdays by "month:day", each with the records on that day. */
    public HashMap<String, ArrayList<Person>> getBirthdayMap() {
        return mapByDay(false);
    }

    /** Lunar birthdays by "month:day" (leap months as their ordinary month), each with its records. */
    public HashMap<String, ArrayList<Person>> getLunarBirthdayMap() {
        return mapByDay(true);
    }

    private HashMap<String, ArrayList<Person>> mapByDay(boolean lunar) {
        HashMap<String, ArrayList<Person>> map = new HashMap<>();
        for (Person p : query(QueryType.OPER_ALL)) {
            if (!p.hasBirthday() || p.isLunar() != lunar) {
                continue;
            }
            String key = Math.abs(p.getMonth()) + ":" + p.getDay();
            ArrayList<Person> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(p);
        }
        return map;
    }

    // ---- writes ----

    /** Inserts the record and sets its new local id. */
    public long insert(Person p) {
        if (TextUtils.isEmpty(p.getUuid())) {
            p.setUuid(UUID.randomUUID().toString());
        }
        if (p.getCreateTime() == 0) {
            p.setCreateTime(System.currentTimeMillis());
        }
        ContentValues cv = toValues(p);
        cv.put("dirty", System.currentTimeMillis());
        long id = db().insert(PersonDbHelper.TABLE_PERSON, null, cv);
        if (id > 0) {
            p.setLocalId((int) id);
        }
        return id;
    }

    public void insertAll(List<Person> persons) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Person p : persons) {
                insert(p);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged();
    }

    public void addPerson(Person p) {
        insert(p);
        notifyDataChanged();
    }

    /** Inserts a new record or updates a kept one; notify announces the change. */
    public void save(Person p, boolean notify) {
        if (p.getLocalId() > 0 && getPersonById(p.getLocalId()) != null) {
            updateRow(p);
        } else {
            insert(p);
        }
        if (notify) {
            notifyDataChanged();
        }
    }

    /** save(p, notify); markDirty also flags the user's data as changed for the next upload. */
    public void save(Person p, boolean notify, boolean markDirty) {
        save(p, notify);
        if (markDirty) {
            PrefUtils.setDataChanged(true);
        }
    }

    public void saveAll(List<Person> persons) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Person p : persons) {
                save(p, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged();
    }

    private int updateRow(Person p) {
        ContentValues cv = toValues(p);
        cv.put("dirty", System.currentTimeMillis());
        return db().update(PersonDbHelper.TABLE_PERSON, cv, "localid=?",
                new String[]{String.valueOf(p.getLocalId())});
    }

    public void update(Person p) {
        update(p, true);
    }

    public void update(Person p, boolean notify) {
        updateRow(p);
        if (notify) {
            notifyDataChanged();
        }
    }

    public void updatePerson(Person p) {
        update(p, true);
    }

    /** Writes only the given columns of the record. */
    public void updatePerson(Person p, ContentValues values) {
        values.put("dirty", System.currentTimeMillis());
        db().update(PersonDbHelper.TABLE_PERSON, values, "localid=?",
                new String[]{String.valueOf(p.getLocalId())});
        notifyDataChanged();
    }

    /** Sets the relation of every record that came from the given phone-book contact. */
    public void updateContactRelation(String contactId, int relation) {
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("relation", relation);
        cv.put("dirty", System.currentTimeMillis());
        db().update(PersonDbHelper.TABLE_PERSON, cv, "contact_id=?", new String[]{contactId});
    }

    /** Moves the record to the recycle bin (or removes it for good when toBin is false). */
    public void deletePerson(Person p, boolean toBin) {
        String[] args = {String.valueOf(p.getLocalId())};
        if (toBin) {
            ContentValues cv = new ContentValues();
            cv.put("deleted", 1);
            cv.put("dirty", System.currentTimeMillis());
            db().update(PersonDbHelper.TABLE_PERSON, cv, "localid=?", args);
        } else {
            db().delete(PersonDbHelper.TABLE_PERSON, "localid=?", args);
            db().delete(PersonDbHelper.TABLE_GROUP_MEMBER, "person_id=?", args);
        }
        notifyDataChanged();
    }

    // ---- groups ----

    public void addGroup(BirthSortItem group) {
        ContentValues cv = new ContentValues();
        if (group.getId() > 0) {
            cv.put("id", group.getId());
        }
        cv.put("name", group.getName());
        cv.put("subtitle", group.getSubtitle());
        cv.put("create_time", System.currentTimeMillis());
        long id = db().insertWithOnConflict(PersonDbHelper.TABLE_GROUP, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            group.setId(id);
        }
    }

    /** Every group with the number of its records. */
    public ArrayList<BirthSortItem> getAllGroups() {
        ArrayList<BirthSortItem> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT g.id, g.name, g.subtitle, "
                + "(SELECT COUNT(*) FROM " + PersonDbHelper.TABLE_GROUP_MEMBER + " m JOIN "
                + PersonDbHelper.TABLE_PERSON + " p ON p.localid=m.person_id "
                + "WHERE m.group_id=g.id AND p.deleted=0) "
                + "FROM " + PersonDbHelper.TABLE_GROUP + " g ORDER BY g.create_time, g.id", null);
        try {
            while (c.moveToNext()) {
                BirthSortItem item = new BirthSortItem();
                item.setId(c.getLong(0));
                item.setName(c.getString(1));
                item.setGroupName(c.getString(1));
                item.setSubtitle(c.getString(2));
                item.setCount(c.getInt(3));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<BirthSortItem> getGroups() {
        return getAllGroups();
    }

    /** The records that are in no group. */
    public BirthSortItem getUngroupedGroup() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + PersonDbHelper.TABLE_PERSON
                + " WHERE deleted=0 AND localid NOT IN (SELECT person_id FROM "
                + PersonDbHelper.TABLE_GROUP_MEMBER + ")", null);
        try {
            int count = c.moveToFirst() ? c.getInt(0) : 0;
            BirthSortItem item = new BirthSortItem((int) GROUP_UNGROUPED, "未分组", count);
            item.setGroupName("未分组");
            return item;
        } finally {
            c.close();
        }
    }

    public BirthSortItem getDefaultGroup() {
        return getUngroupedGroup();
    }

    /** One menu item for each record imported from the phone book. */
    public ArrayList<BirthSortItem> getExtraBirthdays() {
        ArrayList<BirthSortItem> list = new ArrayList<>();
        for (Person p : select("deleted=0 AND source=?", new String[]{SOURCE_CONTACT}, "localid")) {
            BirthSortItem item = new BirthSortItem(p.getLocalId(), p.getName(), 1);
            list.add(item);
        }
        return list;
    }

    /** The pseudo group of the records imported from the phone book. */
    public BirthSortItem getExtraGroup() {
        int count = getExtraBirthdays().size();
        BirthSortItem item = new BirthSortItem((int) GROUP_EXTRA, "通讯录生日", count);
        item.setGroupName("通讯录生日");
        return item;
    }

    /** Local ids of the records in a group. */
    public ArrayList<Long> getGroupMemberIds(long groupId) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = db().query(PersonDbHelper.TABLE_GROUP_MEMBER, new String[]{"person_id"},
                "group_id=?", new String[]{String.valueOf(groupId)}, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Adds the records with the ids in toAdd to the group and takes those in toDelete out. */
    public void updateGroupMembers(List toAdd, List toDelete, long groupId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object id : toDelete) {
                db.delete(PersonDbHelper.TABLE_GROUP_MEMBER, "group_id=? AND person_id=?",
                        new String[]{String.valueOf(groupId), String.valueOf(id)});
            }
            for (Object id : toAdd) {
                ContentValues cv = new ContentValues();
                cv.put("group_id", groupId);
                cv.put("person_id", Long.valueOf(String.valueOf(id)));
                db.insertWithOnConflict(PersonDbHelper.TABLE_GROUP_MEMBER, null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged();
    }

    /** Deletes a group; its records leave it and stay in the book. */
    public void deleteGroup(long groupId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            String[] args = new String[]{String.valueOf(groupId)};
            db.delete(PersonDbHelper.TABLE_GROUP_MEMBER, "group_id=?", args);
            db.delete(PersonDbHelper.TABLE_GROUP, "id=?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged();
    }

    // ---- change notices ----

    /** Tells the lists (and CoreService) that records changed. */
    public void notifyDataChanged() {
        PrefUtils.setDataChanged(true);
        context.sendBroadcast(new Intent(ACTION_PERSON_UPDATE));
        context.getContentResolver().notifyChange(PersonProvider.CONTENT_URI, null);
    }

    /** The signed-in user changed: records of another account are no longer shown as own. */
    public void onUserUpdated() {
        notifyDataChanged();
    }

    /** Drops the cached connection, so the next call reads the database afresh. */
    public void reloadCache() {
        helper.close();
    }
}
