package com.dorvevik.mind.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminder book's database: table zremind holds the records (served read-only to other apps by
 * PersonProvider), zgroup the user's groups and zgroup_member which record is in which group.
 */
public class PersonDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "zremind.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_PERSON = "zremind";
    public static final String TABLE_GROUP = "zgroup";
    public static final String TABLE_GROUP_MEMBER = "zgroup_member";

    public PersonDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PERSON + " ("
                + "localid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uuid TEXT, remote_id TEXT, uid TEXT, owner TEXT, "
                + "name TEXT, pinyin TEXT, phone TEXT, avatar TEXT, remark TEXT, note TEXT, "
                + "area TEXT, city_id INTEGER DEFAULT 0, contact_id TEXT, source TEXT, source_id TEXT, "
                + "linked_id TEXT, related_id TEXT, relation_name TEXT, "
                + "gender INTEGER DEFAULT 0, year INTEGER DEFAULT 0, month INTEGER DEFAULT 0, "
                + "day INTEGER DEFAULT 0, hour INTEGER DEFAULT -1, islunar INTEGER DEFAULT 0, "
                + "type INTEGER DEFAULT 0, relation INTEGER DEFAULT 0, relation_id INTEGER DEFAULT 0, "
                + "relation_type INTEGER DEFAULT 0, category INTEGER DEFAULT 0, level INTEGER DEFAULT 0, "
                + "status INTEGER DEFAULT 0, remind_days INTEGER DEFAULT 0, remind_flags INTEGER DEFAULT 0, "
                + "remind_state INTEGER DEFAULT 0, create_time INTEGER DEFAULT 0, sort_time INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + TABLE_GROUP + " ("
                + "id INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, create_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_GROUP_MEMBER + " ("
                + "group_id INTEGER NOT NULL, person_id INTEGER NOT NULL, "
                + "PRIMARY KEY (group_id, person_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
