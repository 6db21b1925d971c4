package com.dorvevik.mind.Ui.NewUser;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Gift.ReminderTest;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding, own gender, birthday and tags, then the phone's contacts. */
public class OnboardingTest extends AppTest {

    private static Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppHost.launch(intent);
    }

    /** The phone's contacts provider here: two people with mobile numbers, no birthdays. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[]{"1", "张小红"});
                people.addRow(new Object[]{"2", "李小明"});
                return people;
            }
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return new MatrixCursor(projection);
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            phones.addRow(new Object[]{"1", "139 1234 0001", "张小红"});
            phones.addRow(new Object[]{"2", "139-1234-0002", "李小明"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void phoneContacts() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void aNewUserGoesFromTheMainScreenThroughGenderBirthdayAndTagsToTheImport() {
        LoggedIn.login("13800000020");
        app().getSharedPreferences("user_guide", Context.MODE_PRIVATE).edit().putBoolean("guide", false).commit();
        Activity main = AppHost.launch(intent(com.dorvevik.mind.Ui.MainActivity.class));
        Intent onboarding = shadowOf(main).getNextStartedActivity();
        Activity gender = AppHost.launch(onboarding);
        assertEquals(NewUserSetGender.class, gender.getClass());
        // both choices show a picture
        assertNotNull(((ImageView) gender.findViewById(R.id.newuser_gender_man)).getDrawable());
        assertNotNull(((ImageView) gender.findViewById(R.id.newuser_gender_woman)).getDrawable());
        gender.findViewById(R.id.newuser_gender_woman).performClick();
        SharedPreferences settings = app().getSharedPreferences("usersetting", Context.MODE_PRIVATE);
        assertEquals(2, settings.getInt("gender", 0));

        Activity birthday = next(gender, NewUserBirthday.class);
        birthday.findViewById(R.id.newuser_birth_save).performClick();
        assertTrue(settings.getString("birthday", "").length() == 10);

        Activity tags = next(birthday, NewUserTags.class);
        assertTrue(server().calls().contains("POST v1/birthday/tag_list"));
        String shown = AppHost.texts(tags.getWindow().getDecorView());
        assertTrue(shown, ((android.widget.TextView) tags.findViewById(R.id.constellation)).getText().length() > 0
                && ((android.widget.TextView) tags.findViewById(R.id.color_text)).getText().length() > 0);
        tags.findViewById(R.id.newuser_tags_next).performClick();
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        shadowOf(main).receiveResult(onboarding, Activity.RESULT_OK, null);
        next(main, NewUserPreImport.class);
    }

    @Test
    public void withoutContactsTheMothersPastBirthDateIsSavedAsAReminder() {
        long uid = LoggedIn.login("13800000022");
        // the app's start keeps the server's settings (page addresses) on the phone
        Activity splash = AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class));
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the screens that the start goes on to are not followed here
        }
        Activity pre = AppHost.launch(intent(NewUserPreImport.class));
        pre.findViewById(R.id.newuser_preimport_import_button).performClick();
        Intent asking = shadowOf(pre).getNextStartedActivity();
        Activity noPermission = AppHost.launch(asking);
        noPermission.findViewById(R.id.title_right_text_1).performClick();
        shadowOf(pre).receiveResult(asking, shadowOf(noPermission).getResultCode(), null);
        Activity parents = next(pre, NewUserNoContact.class);
        parents.findViewById(R.id.newuser_nocontact_relation_image2).performClick();
        Intent editing = shadowOf(parents).getNextStartedActivity();
        Activity edit = AppHost.launch(editing);
        ReminderTest.pickDate(edit, "1966-03-02");
        edit.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(edit);
        com.google.gson.JsonArray saved = server().store().json("relations", uid);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + saved, saved.size() == 1
                && saved.get(0).getAsJsonObject().get("Date_time").getAsString().startsWith("1966-03-02"));
        shadowOf(parents).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(android.view.View.VISIBLE, parents.findViewById(R.id.newuser_nocontact_relation_cover_image2).getVisibility());
    }

    @Test
    public void thePhonesContactsAreListedAndImported() {
        LoggedIn.login("13800000021");
        phoneContacts();
        Activity pre = AppHost.launch(intent(NewUserPreImport.class));
        pre.findViewById(R.id.newuser_preimport_import_button).performClick();
        Activity importing = next(pre, NewUserImport.class);
        ListView list = importing.findViewById(R.id.newuser_import_listview);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.toString().contains("张小红") && shown.toString().contains("李小明"));

        importing.findViewById(R.id.newuser_import_import_button).performClick();
        Intent complete = shadowOf(importing).getNextStartedActivity();
        assertEquals(NewUserComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals(2, complete.getIntExtra("contact_num", 0));
    }

    @Test
    public void checkAllStartsTickedAndUntickingItUnselectsEveryContact() {
        LoggedIn.login("13800000023");
        phoneContacts();
        Activity pre = AppHost.launch(intent(NewUserPreImport.class));
        pre.findViewById(R.id.newuser_preimport_import_button).performClick();
        Activity importing = next(pre, NewUserImport.class);
        CheckBox all = importing.findViewById(R.id.newuser_import_check_all);
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(all.isChecked() || importing.findViewById(R.id.newuser_import_import_button).isEnabled());
        all.performClick();
        importing.findViewById(R.id.newuser_import_import_button).performClick();
        assertEquals(2, shadowOf(importing).getNextStartedActivity().getIntExtra("contact_num", 0));
    }
}
