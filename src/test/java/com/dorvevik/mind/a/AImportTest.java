package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.FeedbackActivity;
import com.dorvevik.mind.ImportFromCSVActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ImportFromContactActivity;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.view.AlarmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Birthdays imported from the phone's contacts. */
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
            // the dialog's days (the day and 1 day before), which the reminder service reads
            assertEquals(AlarmDialog.FLAG_ON_DAY | AlarmDialog.FLAG_ONE_DAY, p.getRemindDays());
        }
        assertTrue(names.toString(), names.contains("王小红 3-8") && names.contains("赵大明 11-20")
                && names.contains("李小雨 7-21"));
        assertTrue(server().calls().contains("POST a/v1/birthday/import"));
        assertTrue(importer.isFinishing());
    }

    /** The feedback screen's #importcsv opens the importer on the CSV file it finds, and its records are kept. */
    @Test
    public void aCsvFilePutWhereImportcsvLooksIsImported() throws Exception {
        File csv = new File(Environment.getExternalStorageDirectory(), "365Xinyidiandian/data.csv");
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), "姓名,生日\n钱小丽,1991-06-12\n孙大伟,09-30\n".getBytes(StandardCharsets.UTF_8));
        Activity feedback = AppHost.launch(intent(FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.input_et)).setText("#importcsv");
        feedback.findViewById(R.id.conform_btn).performClick();
        Activity importer = AppHost.launch(shadowOf(feedback).getNextStartedActivity());
        assertEquals(ImportFromCSVActivity.class, importer.getClass());
        String shown = AppHost.texts(importer.findViewById(R.id.list));
        assertTrue(shown, shown.contains("钱小丽") && shown.contains("孙大伟"));
        shadowOf(importer).clickMenuItem(0);
        AppHost.settle(importer);
        assertEquals("成功导入2个生日", ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        for (Person p : DaoManager.getInstance().getAllPersons()) {
            names.add(p.getName() + " " + p.getMonth() + "-" + p.getDay());
        }
        assertTrue(names.toString(), names.contains("钱小丽 6-12") && names.contains("孙大伟 9-30"));
    }
}
