package com.dorvevik.mind.Ui.Notice;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevik.mind.dao.DBContact;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.IDatabaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Scans the phone book in the background into the DBContact table that
 * FindFriendsBirthdayActivity lists: title = name, subtitle = phone number, imageUrl = the
 * contact's birthday ("yyyy-MM-dd", or "--MM-dd" without a year), content = contact id,
 * count = status (1 birthday newly found, 2 listed but not added, 3 added as a reminder: kept
 * out of the list). Runs only for a logged-in user; one scan at a time.
 */
public class ContactUploadTask implements Runnable {

    private static final String TAG = "ContactUploadTask";
    public static final int STATUS_NEW = 1;
    public static final int STATUS_NOT_ADDED = 2;
    public static final int STATUS_ADDED = 3;

    private static Thread current;

    private final ContentResolver resolver;
    private final IDatabaseManager databaseManager;
    private volatile boolean stopped = false;
    private static ContactUploadTask currentTask;

    private ContactUploadTask(ContentResolver resolver, IDatabaseManager databaseManager) {
        this.resolver = resolver;
        this.databaseManager = databaseManager;
    }

    public static synchronized void start(ContentResolver resolver, IDatabaseManager databaseManager, DBUser user) {
        if (resolver == null || databaseManager == null || user == null) {
            return;
        }
        if (current != null && current.isAlive()) {
            return;
        }
        currentTask = new ContactUploadTask(resolver, databaseManager);
        current = new Thread(currentTask, TAG);
        current.start();
    }

    /** Stops a running scan; rows already written stay. */
    public static synchronized void stop() {
        if (currentTask != null) {
            currentTask.stopped = true;
        }
        if (current != null) {
            current.interrupt();
        }
        current = null;
        currentTask = null;
    }

    @Override
    public void run() {
        try {
            Map<String, String> birthdays = readBirthdays();
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                while (!stopped && cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    String name = cursor.getString(1);
                    String phone = normalizePhone(cursor.getString(2));
                    if (TextUtils.isEmpty(phone)) {
                        continue;
                    }
                    saveContact(contactId, TextUtils.isEmpty(name) ? phone : name, phone, birthdays.get(contactId));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // No permission for the phone book, or the database went away: nothing to list.
            Log.e(TAG, "contact scan failed", e);
        }
    }

    private void saveContact(String contactId, String name, String phone, String birthday) {
        DBContact contact;
        try {
            contact = databaseManager.hasContancts(phone);
        } catch (Exception e) {
            // More than one row for the number: leave them as they are.
            return;
        }
        if (contact == null) {
            contact = new DBContact(null, name, phone, birthday, contactId,
                    TextUtils.isEmpty(birthday) ? STATUS_NOT_ADDED : STATUS_NEW);
        } else {
            Integer status = contact.getCount();
            if (status != null && status == STATUS_ADDED) {
                return;
            }
            if (TextUtils.isEmpty(contact.getImageUrl()) && !TextUtils.isEmpty(birthday)) {
                contact.setCount(STATUS_NEW);
            } else if (status == null) {
                contact.setCount(STATUS_NOT_ADDED);
            }
            contact.setTitle(name);
            contact.setImageUrl(birthday);
            contact.setContent(contactId);
        }
        databaseManager.insertOrUpdateContancts(contact);
    }

    /** contact id -> birthday, from the birthday events of the phone book. */
    private Map<String, String> readBirthdays() {
        Map<String, String> birthdays = new HashMap<String, String>();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Event.START_DATE},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)},
                null);
        if (cursor == null) {
            return birthdays;
        }
        try {
            while (cursor.moveToNext()) {
                String date = cursor.getString(1);
                if (!TextUtils.isEmpty(date)) {
                    birthdays.put(cursor.getString(0), date);
                }
            }
        } finally {
            cursor.close();
        }
        return birthdays;
    }

    /** Digits only, without a leading +86 / 86 country code. */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
