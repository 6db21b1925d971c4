package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.DatabaseManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift reminders for relations. */
public class ReminderTest extends AppTest {

    /** Logs in with the own gender known, as the guide's gender step leaves it. */
    static long loginWithGender(String phone) {
        long uid = LoggedIn.login(phone);
        DatabaseManager db = DatabaseManager.getInstance(app());
        DBUserDetails details = db.getDBUserDetailById(uid);
        details.setGender(1);
        db.updateUserDetails(details);
        // the app's start keeps the server's settings (page addresses) on the phone
        Activity splash = AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class));
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the screens that the start goes on to are not followed here
        }
        return uid;
    }

    /** Picks the row with the text in the latest popup's list. */
    static void pick(String text) {
        PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_notice_edit_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppHost.texts(popup.getContentView()) + ShadowToast.getTextOfLatestToast()
                + DatabaseManager.getInstance(app()).listUsers().get(0).getUserInfo().getGender());
    }

    /** Turns the editor's date wheel to the day (yyyy-MM-dd) and confirms it. */
    public static void pickDate(Activity edit, String day) {
        edit.findViewById(R.id.gift_edit_date_text).performClick();
        PopupWindow date = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ((com.dorvevik.mind.widget.WheelView.DateSelectorWheelView) date.getContentView()
                .findViewById(R.id.pop_date_calendar_wheel)).setDate(day);
        date.getContentView().findViewById(R.id.pop_date_confrim).performClick();
        AppHost.settle(edit);
    }

    @Test
    public void aReminderAddedWithItsSceneRelationDateAndLeadTimeIsSaved() {
        long uid = loginWithGender("13800000161");
        Activity edit = AppHost.launch(intent(GiftEditNoticeActivity3.class));
        ((EditText) edit.findViewById(R.id.gift_edit_name_text)).setText("王阿姨");
        edit.findViewById(R.id.gift_edit_scene_text).performClick();
        pick("生日");
        AppHost.settle(edit);
        edit.findViewById(R.id.gift_edit_relation_text).performClick();
        pick("父亲");
        AppHost.settle(edit);
        String born = "1958-05-01";                             // the father's birth date
        pickDate(edit, born);
        edit.findViewById(R.id.gift_edit_notice_time_6).performClick();
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(edit);
        JsonObject saved = server().store().json("relations", uid).get(0).getAsJsonObject();
        assertEquals("王阿姨", saved.get("Name").getAsString());
        assertEquals(1, saved.get("Relation").getAsInt());
        assertTrue(saved.toString(), saved.get("Date_time").getAsString().startsWith(born)
                && saved.getAsJsonArray("period").toString().contains("30"));

        Activity change = AppHost.launch(intent(GiftEditNoticeActivity3.class).putExtra("id", saved.get("Id").getAsString()));
        assertEquals("王阿姨", ((EditText) change.findViewById(R.id.gift_edit_name_text)).getText().toString());
        ((EditText) change.findViewById(R.id.gift_edit_name_text)).setText("王老师");
        shadowOf(change).clearNextStartedActivities();   // so that settling waits for the save's answer
        change.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(change);
        assertEquals("王老师", server().store().json("relations", uid).get(0).getAsJsonObject().get("Name").getAsString());
    }

    @Test
    public void aNameTypedBeforeTheRelationsArriveIsKept() throws Exception {
        loginWithGender("13800000167");
        asked("v2/user_relation/relation", "token");            // the usual answer comes back after the test
        apistub.ApiServer.Handler answer = org.robolectric.util.ReflectionHelpers.callInstanceMethod(server(), "find",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "v2/user_relation/relation"));
        java.util.concurrent.CountDownLatch typed = new java.util.concurrent.CountDownLatch(1);
        server().register("v2/user_relation/relation", r -> { typed.await(5, java.util.concurrent.TimeUnit.SECONDS); return answer.handle(r); });
        Activity edit = org.robolectric.Robolectric.buildActivity(GiftEditNoticeActivity3.class, intent(GiftEditNoticeActivity3.class)).setup().get();
        ((EditText) edit.findViewById(R.id.gift_edit_name_text)).setText("王阿姨");   // a slow network: typed first
        typed.countDown();
        AppHost.settle(edit);
        assertEquals("王阿姨", ((EditText) edit.findViewById(R.id.gift_edit_name_text)).getText().toString());
    }

    @Test
    public void aReminderAddedFromTheBirthdayListShowsThereOnReturn() {
        loginWithGender("13800000168");
        Activity birthdays = AppHost.launch(intent(GiftBirthdayNoticeActivity.class));
        birthdays.findViewById(R.id.title_right_1).performClick();
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_sortby_hot).performClick();
        android.content.Intent add = shadowOf(birthdays).getNextStartedActivityForResult().intent;
        BlessingTest.addRelation("王阿姨", "13912340001");      // what the editor saves
        shadowOf(birthdays).receiveResult(add, Activity.RESULT_OK, null);
        AppHost.settle(birthdays);
        android.widget.Adapter groups = ((android.widget.HeaderViewListAdapter) ((ListView) birthdays
                .findViewById(R.id.birthday_notice_list)).getAdapter()).getWrappedAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < groups.getCount(); i++) {
            shown.append(groups.getItem(i));
        }
        assertTrue(shown.toString(), shown.toString().contains("王阿姨"));
    }

    private static android.support.v4.app.Fragment child(android.support.v4.app.FragmentManager fm, Class<?> cls) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return f;
            }
            android.support.v4.app.Fragment found = child(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView list(Activity main, Class<?> cls) {
        android.support.v4.app.Fragment f = child(((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager(), cls);
        return f.getView().findViewById(R.id.base_list_refersh_layout_listView);
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The list's row that shows the text, scrolled onto the screen. */
    private static android.view.View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + text + " in " + rows(list));
    }

    /** A finger on the screen: down on the middle of the view, moved sideways by dx (0: a tap) and up. */
    private static void touch(Activity screen, android.view.View at, float dx) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        float x = xy[0] + at.getWidth() / 2f;
        float y = xy[1] + at.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && dx != 0; i++) {
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRemindersTabListsRelationsWithTheirDaysAndASwipedRowsMarkMakesOneImportant() {
        long uid = loginWithGender("13800000162");
        BlessingTest.addRelation("王阿姨", "13912340001");
        Activity main = AppHost.launch(intent(com.dorvevik.mind.Ui.MainActivity.class).putExtra("from", "explosion"));
        ListView all = list(main, com.dorvevik.mind.Ui.Fragment.GiftNoticeFragment.class);
        assertTrue(onScreen(all.getChildAt(0)));
        String shown = rows(all);
        assertTrue(shown + server().calls(), shown.contains("王阿姨") && shown.contains("天"));
        android.view.View row = row(all, "王阿姨");
        String days = AppHost.texts(row.findViewById(R.id.item_notice_days)).trim();
        String date = AppHost.texts(row.findViewById(R.id.item_notice_date)).trim();
        touch(main, row.findViewById(R.id.item_notice_date), -row.getWidth() / 2f);
        touch(main, row.findViewById(R.id.tv_mark), 0);
        AppHost.settle(main);
        assertEquals(1, server().store().json("relations", uid).get(0).getAsJsonObject().get("Is_important").getAsInt());
        String important = rows(list(main, com.dorvevik.mind.Ui.Fragment.ImportantNoticeFragment.class));
        assertTrue(days + " " + date + " in " + important, important.contains("王阿姨")
                && !days.isEmpty() && important.contains(days) && important.contains(date));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappingAReminderNameOrDateOpensTheReminderAndLeavesItsImportance() {
        long uid = loginWithGender("13800000166");
        BlessingTest.addRelation("王阿姨", "13912340001");
        Activity main = AppHost.launch(intent(com.dorvevik.mind.Ui.MainActivity.class).putExtra("from", "explosion"));
        ListView all = list(main, com.dorvevik.mind.Ui.Fragment.GiftNoticeFragment.class);
        int importance = server().store().json("relations", uid).get(0).getAsJsonObject().get("Is_important").getAsInt();
        for (int view : new int[]{R.id.item_notice_name, R.id.item_notice_date}) {
            shadowOf(main).clearNextStartedActivities();
            touch(main, row(all, "王阿姨").findViewById(view), 0);
            android.content.Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(com.dorvevik.mind.Ui.WebViewShow.class.getName(), opened == null ? null : opened.getComponent().getClassName());
            assertTrue(opened.getBooleanExtra("is_contact", false));
        }
        AppHost.settle(main);
        assertEquals(importance, server().store().json("relations", uid).get(0).getAsJsonObject().get("Is_important").getAsInt());
    }

    @Test
    public void twoPhoneContactsAreListedForImportAndOneOpensTheEditorFilledIn() {
        loginWithGender("13800000163");
        com.dorvevik.mind.Ui.NewUser.OnboardingTest.phoneContacts();
        Activity importing = AppHost.launch(intent(GiftImportLinkManResultActivity.class));
        ListView contacts = importing.findViewById(R.id.newuser_import_listview);
        String shown = rows(contacts);
        assertTrue(shown, shown.contains("张小红") && shown.contains("李小明"));
        contacts.performItemClick(null, 0, 0);
        android.content.Intent edit = shadowOf(importing).getNextStartedActivity();
        com.dorvevik.mind.model.GiftNoticeModel model = edit.getParcelableExtra("model");
        assertTrue(model.getName(), shown.startsWith("  " + model.getName()) || shown.contains(model.getName()));
        assertEquals(11, model.getMobile().length());
        assertEquals(1, model.getScene());
    }

    /** A phone that refuses the app its contacts. */
    public static class RefusedContacts extends com.dorvevik.mind.Ui.NewUser.OnboardingTest.PhoneContacts {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts");
        }
    }

    /** The phone's two contacts, keeping each cursor handed out. */
    public static class KeptContacts extends com.dorvevik.mind.Ui.NewUser.OnboardingTest.PhoneContacts {
        static final java.util.List<android.database.Cursor> handedOut = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.Cursor cursor = super.query(uri, projection, selection, args, order);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void readingTheContactsClosesEachCursor() {
        KeptContacts.handedOut.clear();
        org.robolectric.Robolectric.setupContentProvider(KeptContacts.class, android.provider.ContactsContract.AUTHORITY);
        Activity importing = AppHost.launch(intent(GiftImportLinkManResultActivity.class));
        assertEquals("选择要记录生日的联系人", ((android.widget.TextView) importing.findViewById(R.id.title_text)).getText().toString());
        for (android.database.Cursor cursor : KeptContacts.handedOut) {
            assertTrue(cursor.toString(), cursor.isClosed());
        }
    }

    @Test
    public void refusedContactsEndTheReadingWithNoneFound() {
        org.robolectric.Robolectric.setupContentProvider(RefusedContacts.class, android.provider.ContactsContract.AUTHORITY);
        Activity importing = AppHost.launch(intent(GiftImportLinkManResultActivity.class));
        assertEquals(android.view.View.GONE, importing.findViewById(R.id.newuser_import_top_progress_layout).getVisibility());
        assertEquals("通讯录中没有找到联系人", ((android.widget.TextView) importing.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void theDetailShowsTheServersGiftsAndDeletesTheReminder() {
        long uid = loginWithGender("13800000164");
        String id = BlessingTest.addRelation("王阿姨", "13912340001");
        Activity detail = AppHost.launch(intent(GiftRemindInfoActivity.class).putExtra("id", id));
        android.widget.GridView gifts = detail.findViewById(R.id.gv);
        String first = LoggedIn.post("v1/user_relation/detail", "token=" + LoggedIn.token() + "&id=" + id)
                .getAsJsonObject("data").getAsJsonObject("relation").getAsJsonArray("Gift_goods_list")
                .get(0).getAsJsonObject().get("Goods_name").getAsString();
        assertTrue(first, AppHost.texts(gifts.getAdapter().getView(0, null, gifts)).contains(first));

        detail.findViewById(R.id.sel_right).performClick();
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_sortby_newly).performClick();
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_address_comfirm).performClick();
        AppHost.settle(detail);
        assertEquals(0, server().store().json("relations", uid).size());
    }

    @Test
    public void aFailedReminderNoticeLoadTakesItsProgressAway() {
        asked("v2/user_relation/detail", "id");                 // the usual answer comes back after the test
        server().register("v2/user_relation/detail", r -> new apistub.ApiServer.Raw(502, "text/html", "Bad Gateway".getBytes()));
        Activity detail = AppHost.launch(intent(GiftNoticeDetail.class).putExtra("id", "1"));
        assertTrue(!((com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity) detail).isProgressBarShown());
    }

    @Test
    public void afterTheOwnGenderIsChosenOnceAddingAReminderGoesStraightToTheEditor() {
        LoggedIn.login("13800000165");
        Activity notice = AppHost.launch(intent(com.dorvevik.mind.Ui.Notice.NoticeActivity.class));
        shadowOf(notice).clearNextStartedActivities();
        notice.findViewById(R.id.notice_add_input).performClick();
        shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_notice_gender_man).performClick();
        AppHost.settle(notice);
        assertEquals(1, server().store().userByPhone("13800000165").get("gender").getAsInt());
        assertEquals(GiftEditNoticeActivity3.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

        PopupWindow gender = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        notice.findViewById(R.id.notice_add_input).performClick();
        assertTrue(!gender.isShowing() && gender == shadowOf((android.app.Application) app()).getLatestPopupWindow());
        assertEquals(GiftEditNoticeActivity3.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRemindersScreenOutlivesARotation() {
        LoggedIn.login("13800000166");
        org.robolectric.android.controller.ActivityController<com.dorvevik.mind.Ui.Notice.NoticeActivity> screen = org.robolectric.Robolectric
                .buildActivity(com.dorvevik.mind.Ui.Notice.NoticeActivity.class, intent(com.dorvevik.mind.Ui.Notice.NoticeActivity.class)).setup();
        AppHost.settle(screen.get());
        screen.recreate();
        AppHost.settle(screen.get());
        assertTrue(screen.get().findViewById(R.id.notice_add_input) != null);
    }
}
