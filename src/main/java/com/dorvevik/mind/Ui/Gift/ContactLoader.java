/*
 * Reads the device contacts on a background thread and delivers a list of ContactModel entries to
 * a Handler. run first scans phone rows sorted by display name. It keeps a row only if its number,
 * after stripping, is 11 characters, passes AppUtils.isValidPhone and belongs to a contact with a
 * known name. It then reads contact-event rows with DATA2 = 3, normalizes their dates and stores
 * them as the birthday of every matching entry. The list is posted as message what 0; after an
 * exception an empty what 0 message is sent instead, unless cancel was called.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dorvevik.mind.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader extends Thread {
    /**
     * Marked volatile so a cancel made from another thread is seen by the catch block in run.
     */
    private volatile boolean cancelled = false;

    private List<ContactModel> contacts = new ArrayList<ContactModel>();
    /**
     * Maps each contact id to the last non-empty display name seen, so a row with an empty name
     * can still use a name from an earlier row of the same contact.
     */
    private Map<String, String> nameById = new HashMap<String, String>();

    private ContentResolver resolver;
    private Handler handler;

    /**
     * Each loader has its own formatters, used only on its own thread inside run.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    public ContactLoader(ContentResolver resolver, Handler handler) {
        this.resolver = resolver;
        this.handler = handler;
    }

    private String normalizeDate(String dateStr) throws ParseException {
        // Spaces are removed and "/" and "." become "-"; for example "1990/5/3" becomes "1990-5-3"
        // and is output as "1990-05-03", and "19900503" goes through the compact format to the
        // same result. Strings without a hyphen that are longer than 8 characters give null, and
        // unparsable input throws ParseException.
        dateStr = dateStr.replaceAll(" ", "").replace("/", "-").replace(".", "-").trim();

        String result = null;
        if (dateStr.contains("-")) {
            result = dateFormat.format(dateFormat.parse(dateStr));
        } else if (dateStr.length() <= 8) {
            result = dateFormat.format(compactDateFormat.parse(dateStr));
        }

        return result;
    }

    public void cancel() {
        cancelled = true;
        // The flag is set before interrupting, so an exception caused by the interrupt reaches the
        // catch with cancelled already true and sends nothing.
        interrupt();
    }

    @Override
    public void interrupt() {
        super.interrupt();
    }

    @Override
    public void run() {
        super.run();
        try {
            // If cancel has already interrupted the thread, sleep throws InterruptedException and
            // run ends before any query.
            Thread.sleep(1);

            if (resolver != null) {
                String[] phoneProjection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        phoneProjection,
                        null,
                        null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                );

                if (cursor != null && cursor.getCount() > 0){
                    while(cursor.moveToNext()){
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(contactName)) {
                            nameById.put(contactId, contactName);
                        }
                        if (phoneNumber!=null){
                            phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("-","").trim();
                            // Only the last 11 characters are kept, which drops prefixes such as a
                            // country code before the length check.
                            if (phoneNumber.length()>11){
                                phoneNumber = phoneNumber.substring(phoneNumber.length()-11,phoneNumber.length());
                            }
                        }
                        String displayName = nameById.get(contactId);
                        // A contact with several valid numbers yields one entry per number.
                        if (!TextUtils.isEmpty(nameById.get(contactId)) && phoneNumber != null && 11 ==  phoneNumber.length() && AppUtils.isValidPhone(phoneNumber)) {
                            // save one  contactName+phoneNumber
                            ContactModel contactModel = new ContactModel();
                            contactModel.setName(displayName);
                            contactModel.setContactId(contactId);
                            contactModel.setMobile(phoneNumber);
                            contacts.add(contactModel);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                String[] projection = new String[]{
                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.CONTACT_ID,
                };

                // Only contact-event rows whose DATA2 is 3 are selected; their DATA1 holds the
                // date text.
                String selection = ContactsContract.Data.DATA2 + " = 3 and " +
                        ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/contact_event'";

                String sortOrder = ContactsContract.Data.DISPLAY_NAME + " DESC";

                cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, sortOrder);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String date = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        try {
                            // An unparsable date becomes null and the row is skipped.
                            date = normalizeDate(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = null;
                        }
                        if (!TextUtils.isEmpty(date)) {
                            // Every entry with this contact id gets the date and birthday type 1,
                            // so all of a contact's numbers share it.
                            for (int i = 0; i < contacts.size(); i++) {
                                if (contactId.equals(contacts.get(i).getContactId())) {
                                    contacts.get(i).setBirthday(date);
                                    contacts.get(i).setBirthdayType(1);
                                }
                            }
                        }
                    }
                }
                cursor.close();

                if (handler != null){
                    Message msg = Message.obtain();
                    msg.what = 0;
                    // The list itself is handed over, not a copy.
                    msg.obj = contacts;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // After cancel nothing is posted.
            if (cancelled) return;
            // No permission or a failing provider: the caller takes the missing list as no contacts found.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
