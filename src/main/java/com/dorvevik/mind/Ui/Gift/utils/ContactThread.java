/*
 * Loads phone contacts off the main thread and signals a Handler when done. run first reads every
 * phone row sorted by display name. It normalizes each number and keeps the rows whose contact has
 * a name and that Tools.isPhoneNumber accepts, as ContactModel entries in data. It then reads
 * birthday events and writes each normalized date onto every entry with the same contact id. After
 * both cursors are closed it calls quit() and sends message 0, so the receiver should read data
 * only after that message, because the list is filled on this thread without synchronization.
 */
package com.dorvevik.mind.Ui.Gift.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dorvevik.mind.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactThread extends Thread{
	/**
	 * Set by quit(); only the catch block in run reads it, and that block does nothing with it.
	 */
	private volatile boolean mQuit = false;
	private ContentResolver cr;
	private Handler handler;
	/**
	 * One entry per kept phone row, so a contact with two valid numbers appears twice, and each
	 * copy gets the same birthday.
	 */
	public List<ContactModel> data = new ArrayList<ContactModel>();
	/**
	 * Last non-empty display name seen per contact id, which lets a row with an empty name still
	 * use a name from an earlier row of the same contact.
	 */
	private Map<String, String> nameIdMap = new HashMap<String, String>();
	/**
	 * realSdf gives the output form yyyy-MM-dd; shortSdf reads compact eight-digit dates such as
	 * 19900305. SimpleDateFormat is not thread-safe, and these two are used only from run.
	 */
	private SimpleDateFormat realSdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat shortSdf = new SimpleDateFormat("yyyyMMdd");
	
	
	public ContactThread(ContentResolver cr, Handler handler) {
		this.cr = cr;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			Thread.sleep(1);
			System.currentTimeMillis();
			System.currentTimeMillis();
			System.currentTimeMillis();
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			// Sorting by display name puts data in name order; a null or empty cursor skips
			// straight to the birthday query.
			Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (cursor != null) cursor.getCount();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String phone = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					if(!TextUtils.isEmpty(name)) {
						nameIdMap.put(contactId, name);
					}
					
					// Strips spaces, hyphens and a +86 prefix before validation, e.g. "+86
					// 138-0000-0000" becomes "13800000000"; a null number skips this step.
					if(phone != null) {
						phone = phone.replaceAll(" ", "");
						phone = phone.replaceAll("-", "");
						if(phone.startsWith("+86")) {
							phone = phone.substring(3);
						}
					}
					
					// The name comes from the map, not from this row, so a row with an empty name
					// still counts if its contact had a name on an earlier row.
					name = nameIdMap.get(contactId);
					if (!TextUtils.isEmpty(nameIdMap.get(contactId)) && Tools.isPhoneNumber(phone)) {
						ContactModel model = new ContactModel();
						model.setName(name);
						model.setContactId(contactId);
						model.setPhone(phone);
						data.add(model);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			
			System.currentTimeMillis();
			String[] birthdayProjection = new String[] { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.MIMETYPE, ContactsContract.Data.CONTACT_ID };
			// birthday events only (event type 3)
			String birthdayWhere = ContactsContract.CommonDataKinds.Event.TYPE + " = 3 and "
					+ ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'";
			String[] birthdayWhereParams = null;
			String birthdaySortOrder = ContactsContract.Data.DISPLAY_NAME + " DESC";
			// Birthday rows are matched to entries by contact id only, so they can attach only to
			// contacts already kept from the phone query.
			Cursor birthdayCursor = cr.query(ContactsContract.Data.CONTENT_URI, birthdayProjection, birthdayWhere, birthdayWhereParams, birthdaySortOrder);
			System.currentTimeMillis();
			if (birthdayCursor != null && birthdayCursor.getCount() > 0) {
				while (birthdayCursor.moveToNext()) {
					String birthday = birthdayCursor.getString(birthdayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					String contactId = birthdayCursor.getString(birthdayCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					birthdayCursor.getString(birthdayCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
					
					// A date that fails to parse is dropped instead of stopping the whole load,
					// and the entry keeps any birthday it already had.
					try {
						birthday = getRealDate(birthday);
					} catch (ParseException e) {
						e.printStackTrace();
						birthday = null;
					}
					if (!TextUtils.isEmpty(birthday)) {
						// Sets the date on every entry of this contact; if a contact has several
						// birthday rows, the last one read wins.
						for(int i = 0; i < data.size(); i++) {
							if(contactId.equals(data.get(i).getContactId())) {
								data.get(i).setBirthday(birthday);
							}
						}
					}
				}
			}
			if (birthdayCursor != null) {
				birthdayCursor.close();
			}
			
			// quit() only sets the interrupt flag here, and no blocking call follows, so the
			// message below is still sent.
			quit();
			handler.sendEmptyMessage(0);
		}catch(InterruptedException e){
			if(true==mQuit){
				
			}
		}
	}
	@Override
	public void interrupt() {
		super.interrupt();
	}
	/**
	 * If this runs before run reaches Thread.sleep, sleep throws, and run ends with no data and no
	 * message sent.
	 */
	public void quit(){
		mQuit = true;
		interrupt();
	}
	
	/**
	 * Normalizes separators, then picks a parser. "1990/3/5" becomes "1990-3-5" and is reformatted
	 * as "1990-03-05". "19900305" has no dash and a length of 8, so shortSdf reads it and also
	 * yields "1990-03-05". A string longer than eight characters with no dash returns null.
	 */
	private String getRealDate(String date) throws ParseException {
		date = date.replaceAll(" ", "");
		date = date.replace("/", "-").replace(".", "-").trim();
		String realDate = null;
		if(date.contains("-")) {
			realDate = realSdf.format(realSdf.parse(date));
		} else if(date.length() <= 8) {
			realDate = realSdf.format(shortSdf.parse(date));
		}
		return realDate;
	}
	
	/**
	 * Inner, non-static class, so instances are created through a ContactThread instance, as run
	 * does; run sets every field except narBirthday.
	 */
	public class ContactModel {

		private String contactId;
		private String name;
		private String phone;
		private String birthday;
		private String narBirthday;

		public String getContactId() {
			return contactId;
		}

		public void setContactId(String contactId) {
			this.contactId = contactId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getNarBirthday() {
			return narBirthday;
		}

		public void setNarBirthday(String narBirthday) {
			this.narBirthday = narBirthday;
		}

		@Override
		public String toString() {
			return "ContactModel{" +
					"contactId='" + contactId + '\'' +
					", name='" + name + '\'' +
					", phone='" + phone + '\'' +
					", birthday='" + birthday + '\'' +
					", narBirthday='" + narBirthday + '\'' +
					'}';
		}
	}
}
