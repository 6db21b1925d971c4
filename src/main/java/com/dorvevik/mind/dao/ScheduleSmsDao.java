package com.dorvevik.mind.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvevik.mind.entity.SMSData;
import com.dorvevik.mind.entity.SmsMessage;

import java.util.ArrayList;

/**
 * Greeting messages scheduled to be sent later, one per record (the id is the record's local
 * id), in table schedule_sms of sms.db.
 */
public class ScheduleSmsDao {

    private static ScheduleSmsDao instance;

    public static synchronized ScheduleSmsDao getInstance() {
        if (instance == null) {
            instance = new ScheduleSmsDao();
        }
        return instance;
    }

    private SQLiteDatabase db(Context context) {
        return SmsDao.Helper.get(context).getWritableDatabase();
    }

    /** Saves (or replaces) the scheduled message of a record. */
    public void saveSms(Context context, SMSData data) {
        ContentValues cv = new ContentValues();
        cv.put("id", data.getId());
        cv.put("name", data.getName());
        cv.put("phone", data.getPhone());
        cv.put("content", data.getContent());
        cv.put("send_time", data.getSendTime());
        cv.put("type", data.getType());
        cv.put("create_time", data.getCreateTime());
        db(context).insertWithOnConflict("schedule_sms", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The scheduled message of the record, or null. */
    public SMSData getSms(Context context, long localId) {
        Cursor c = db(context).query("schedule_sms", null, "id=?",
                new String[]{String.valueOf(localId)}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** Scheduled messages that are due: send time at or before now. */
    public ArrayList<SMSData> getDue(Context context, long now) {
        ArrayList<SMSData> list = new ArrayList<>();
        Cursor c = db(context).query("schedule_sms", null, "send_time<=?",
                new String[]{String.valueOf(now)}, null, null, "send_time");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static SMSData read(Cursor c) {
        SMSData data = new SMSData();
        data.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        data.setName(c.getString(c.getColumnIndexOrThrow("name")));
        data.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
        data.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        data.setSendTime(c.getLong(c.getColumnIndexOrThrow("send_time")));
        data.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        data.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
        return data;
    }

    /** Every scheduled message as a list entry, the soonest first. */
    public ArrayList<SmsMessage> getAll(Context context) {
        ArrayList<SmsMessage> list = new ArrayList<>();
        Cursor c = db(context).query("schedule_sms", new String[]{"id", "content", "send_time"},
                null, null, null, null, "send_time");
        try {
            while (c.moveToNext()) {
                SmsMessage m = new SmsMessage();
                m.setId(c.getString(0));
                m.setContent(c.getString(1));
                m.setTime(c.getLong(2));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void delete(Context context, String id) {
        db(context).delete("schedule_sms", "id=?", new String[]{id});
    }
}
