package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.ImportFromContactActivity;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A05: birthdays imported from the phone's contacts. */
public class AImportTest extends AppTest {

    /** The phone's contacts here: three people with numbers and birthdays, one without its year (as Android keeps it). */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[]{"1", "王小红", "13912340001"});
                c.addRow(new Object[]{"2", "赵大明", "13912340002"});
                c.addRow(new Object[]{"3", "李小雨", "13912340003"});
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                c.addRow(new Object[]{"1", "1990-03-08"});
                c.addRow(new Object[]{"2", "1985-11-20"});
                c.addRow(new Object[]{"3", "--07-21"});
            }
            return c;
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

    @Test
    public void threeContactsBirthdaysOneWithoutItsYearAreImportedIntoTheBirthdayBook() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity importer = AppHost.launch(intent(ImportFromContactActivity.class).putExtra("multiple", true));
        shadowOf(importer).clickMenuItem(0);
        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(importer);
        assertEquals(AppHost.describe(importer), "成功导入3个生日", ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        for (Person p : DaoManager.getInstance().getAllPersons()) {
            names.add(p.getName() + " " + p.getMonth() + "-" + p.getDay());
        }
        assertTrue(names.toString(), names.contains("王小红 3-8") && names.contains("赵大明 11-20")
                && names.contains("李小雨 7-21"));
        assertTrue(server().calls().contains("POST a/v1/birthday/import"));
        assertTrue(importer.isFinishing());
    }
}
