package com.dorvevik.mind.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvevik.mind.entity.SmsCategoryList;
import com.dorvevik.mind.entity.SmsItem;
import com.dorvevik.mind.entity.SmsMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Greeting messages kept on the device (database sms.db): the ones sent (kind 2), the favourites
 * (kind 1), the templates of each category for offline use and the category list.
 */
public class SmsDao {

    static final int KIND_FAVORITE = 1;
    static final int KIND_SENT = 2;

    /** The database of the greeting screens, shared with ScheduleSmsDao. */
    static class Helper extends SQLiteOpenHelper {
        private static Helper instance;

        static synchronized Helper get(Context context) {
            if (instance == null) {
                instance = new Helper(context.getApplicationContext());
            }
            return instance;
        }

        private Helper(Context context) {
            super(context, "sms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER NOT NULL, "
                    + "sms_id TEXT, content TEXT, time INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE sms_template (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "category_id TEXT, sms_id TEXT, content TEXT)");
            db.execSQL("CREATE TABLE sms_category (_id INTEGER PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE schedule_sms (id TEXT PRIMARY KEY, name TEXT, phone TEXT, "
                    + "content TEXT, send_time INTEGER DEFAULT 0, type INTEGER DEFAULT 0, create_time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static ArrayList<SmsMessage> query(Context context, int kind) {
        ArrayList<SmsMessage> list = new ArrayList<>();
        Cursor c = Helper.get(context).getReadableDatabase().query("sms",
                new String[]{"_id", "sms_id", "content", "time"}, "kind=?",
                new String[]{String.valueOf(kind)}, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                SmsMessage m = new SmsMessage();
                String smsId = c.getString(1);
                m.setId(smsId != null ? smsId : String.valueOf(c.getLong(0)));
                m.setContent(c.getString(2));
                m.setTime(c.getLong(3));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Messages sent, newest first. */
    public static ArrayList<SmsMessage> getSent(Context context) {
        return query(context, KIND_SENT);
    }

    public static ArrayList<SmsMessage> getFavorites(Context context) {
        return query(context, KIND_FAVORITE);
    }

    /** Ids of the favourite messages. */
    public static HashSet<String> getSelectedIds(Context context) {
        HashSet<String> ids = new HashSet<>();
        for (SmsMessage m : getFavorites(context)) {
            ids.add(m.getId());
        }
        return ids;
    }

    /** Keeps a sent message. */
    public static void saveMessage(SmsMessage message, Context context) {
        insert(context, KIND_SENT, message);
    }

    public static void addFavorite(SmsMessage message, Context context) {
        insert(context, KIND_FAVORITE, message);
    }

    private static void insert(Context context, int kind, SmsMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("kind", kind);
        cv.put("sms_id", message.getId());
        cv.put("content", message.getContent());
        cv.put("time", message.getTime() != 0 ? message.getTime() : System.currentTimeMillis());
        Helper.get(context).getWritableDatabase().insert("sms", null, cv);
    }

    /** Removes the message from the sent and favourite lists. */
    public static void delete(SmsMessage message, Context context) {
        SQLiteDatabase db = Helper.get(context).getWritableDatabase();
        String id = message.getId();
        db.delete("sms", "sms_id=? OR (sms_id IS NULL AND _id=?)", new String[]{id, id});
    }

    /** The templates of a category kept for offline use. */
    public ArrayList<SmsMessage> getSmsList(Context context, String categoryId) {
        ArrayList<SmsMessage> list = new ArrayList<>();
        Cursor c = Helper.get(context).getReadableDatabase().query("sms_template",
                new String[]{"_id", "sms_id", "content"}, "category_id=?", new String[]{categoryId},
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                SmsMessage m = new SmsMessage();
                String smsId = c.getString(1);
                m.setId(smsId != null ? smsId : String.valueOf(c.getLong(0)));
                m.setContent(c.getString(2));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Replaces the offline templates of a category. */
    public void saveSmsList(Context context, String categoryId, ArrayList<SmsMessage> messages) {
        SQLiteDatabase db = Helper.get(context).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("sms_template", "category_id=?", new String[]{categoryId});
            for (SmsMessage m : messages) {
                ContentValues cv = new ContentValues();
                cv.put("category_id", categoryId);
                cv.put("sms_id", m.getId());
                cv.put("content", m.getContent());
                db.insert("sms_template", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Keeps the category list as the server sent it: [{id, name, children: [{id, name}]}]. */
    public void saveCategoryList(Context context, String json) {
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("json", json);
        Helper.get(context).getWritableDatabase().insertWithOnConflict("sms_category", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The category list kept by saveCategoryList, or null when there is none. */
    public SmsCategoryList getCategoryList(Context context) {
        Cursor c = Helper.get(context).getReadableDatabase().query("sms_category",
                new String[]{"json"}, "_id=?", new String[]{"1"}, null, null, null);
        String json = null;
        try {
            if (c.moveToFirst()) {
                json = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<SmsItem> groups = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                SmsItem group = new SmsItem();
                group.setId(o.optInt("id"));
                group.setName(o.optString("name"));
                JSONArray children = o.optJSONArray("children");
                for (int j = 0; children != null && j < children.length(); j++) {
                    JSONObject child = children.optJSONObject(j);
                    if (child != null) {
                        SmsItem item = new SmsItem();
                        item.setId(child.optInt("id"));
                        item.setName(child.optString("name"));
                        group.getChildren().add(item);
                    }
                }
                groups.add(group);
            }
            SmsCategoryList list = new SmsCategoryList();
            list.setCategories(groups);
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
