package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvevik.mind.AddbirthdayActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.BackupActivity;
import com.dorvevik.mind.BatchAlarmSettingActivity;
import com.dorvevik.mind.ChooseMergeActivity;
import com.dorvevik.mind.ChoseGroupMememberActivity;
import com.dorvevik.mind.GroupActivity;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.MergerBirthdayActivity;
import com.dorvevik.mind.OverviewActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.RecycleActivity;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.service.CoreService;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.AlarmDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Birthday records. */
public class RecordsTest extends AppTest {

    @Test
    public void aRecordPickedInTheRecycleBinIsRestored() {
        CartTest.login("records1");
        long uid = OrderTest.uid("records1");
        JsonObject rec = new JsonObject();
        rec.addProperty("name", "张三");
        rec.addProperty("birthday", "1990-05-20");
        rec.addProperty("deleted", true);
        JsonObject row = AHandlers.insert(server().store(), "a_records", uid, rec);
        Activity bin = AppHost.launch(intent(RecycleActivity.class));
        ListView list = (ListView) bin.findViewById(R.id.lv_person_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("张三"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        bin.findViewById(R.id.btn_recover).performClick();
        AppHost.settle(bin);
        assertTrue(server().calls().contains("POST a/v1/recycle/recover"));
        JsonObject stored = server().store().json("a_records", uid).get(0).getAsJsonObject();
        assertEquals(row.get("id"), stored.get("id"));
        assertFalse(stored.get("deleted").getAsBoolean());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void selectAllInTheRecycleBinRestoresEveryRecord() {
        CartTest.login("records9");
        long uid = OrderTest.uid("records9");
        for (String name : new String[]{"张三", "李四"}) {
            JsonObject rec = new JsonObject();
            rec.addProperty("name", name);
            rec.addProperty("birthday", "1990-05-20");
            rec.addProperty("deleted", true);
            AHandlers.insert(server().store(), "a_records", uid, rec);
        }
        Activity bin = AppHost.launch(intent(RecycleActivity.class));
        assertEquals("全选", shadowOf(bin).getOptionsMenu().findItem(0).getTitle().toString());
        shadowOf(bin).clickMenuItem(0);
        bin.findViewById(R.id.btn_recover).performClick();
        AppHost.settle(bin);
        assertEquals(2, server().store().json("a_records", uid).size());
        for (JsonElement stored : server().store().json("a_records", uid)) {
            assertFalse(stored.getAsJsonObject().get("deleted").getAsBoolean());
        }
    }

    /**
     * The centre's "add birthday" screen keeps a record picked on the date wheels; the batch
     * reminder list shows it with how soon it comes, and setting a reminder there edits the kept
     * record.
     */
    @Test
    public void aBirthdayAddedIsListedWithItsDaysToGoAndGetsAReminder() {
        LocalDate soon = LocalDate.now().plusDays(3);
        Activity add = AppHost.launch(intent(AddbirthdayActivity.class).putExtra("type", 4));
        ViewGroup form = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("韩梅梅");
        form.getChildAt(1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(1988);
        wheels.get(1).setValue(soon.getMonthValue());
        wheels.get(2).setValue(soon.getDayOfMonth());
        button(picker.getWindow().getDecorView(), "确定").performClick();
        assertFalse(((TextView) form.getChildAt(1)).getText().toString().isEmpty());
        button(form, "保存").performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Person kept = kept("韩梅梅").get(0);
        assertEquals(1988, kept.getYear());
        assertEquals(soon.getMonthValue(), kept.getMonth());
        assertEquals(soon.getDayOfMonth(), kept.getDay());
        assertFalse(kept.isLunar());

        Activity batch = AppHost.launch(intent(BatchAlarmSettingActivity.class));
        ListView list = (ListView) batch.findViewById(R.id.list_view);
        int row = row(list, "韩梅梅");
        String shown = AppHost.texts(list.getAdapter().getView(row, null, list));
        assertTrue(shown, shown.contains("一周内"));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        batch.findViewById(R.id.item_1).performClick();
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        for (String day : new String[]{"提前1天", "提前3天", "提前7天"}) {
            button(alarm.getWindow().getDecorView(), day).performClick();
        }
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(batch);
        assertEquals(AlarmDialog.FLAG_ONE_DAY | AlarmDialog.FLAG_THREE_DAYS | AlarmDialog.FLAG_SEVEN_DAYS,
                kept("韩梅梅").get(0).getRemindFlags());
        row = row(list, "韩梅梅");
        assertFalse(AppHost.texts(list.getAdapter().getView(row, null, list)).contains("未提醒"));
        // the reminder service, on its tick, names the record three days before its birthday
        PrefUtils.setRemindMinute(app(), 0);
        Robolectric.buildService(CoreService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder told = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            told.append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertTrue(told.toString(), told.toString().contains("韩梅梅3天后生日"));
    }

    /**
     * The batch reminder list and the reminder service follow each record's remind days: one added
     * by hand (never given any) and the newcomer guide's are reminded, one cancelled on the list is
     * not, and one given only "3 days before" is reminded 3 days before and not on the day.
     */
    @Test
    public void theRemindersCancelledOrSetOnTheBatchListAreTheOnesGiven() {
        LocalDate today = LocalDate.now();
        for (String name : new String[]{"提醒甲", "提醒乙", "提醒丙"}) birthday(name, today);
        birthday("提醒丁", today.plusDays(3));
        Person guide = birthday("提醒戊", today.plusDays(10));
        guide.setRemindDays(139);
        DaoManager.getInstance().save(guide, true);
        Activity batch = AppHost.launch(intent(BatchAlarmSettingActivity.class));
        ListView list = (ListView) batch.findViewById(R.id.list_view);
        pick(list, "提醒乙");
        batch.findViewById(R.id.item_2).performClick();
        AppHost.settle(batch);
        assertEquals("已取消1个生日的提醒", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"提醒甲", "提醒乙", "提醒丙", "提醒丁", "提醒戊"}) {
            String shown = AppHost.texts(list.getAdapter().getView(row(list, name), null, list));
            assertEquals(shown, name.equals("提醒乙"), shown.contains("未提醒"));
        }
        pick(list, "提醒丙");
        pick(list, "提醒丁");
        batch.findViewById(R.id.item_1).performClick();
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        button(alarm.getWindow().getDecorView(), "提前3天").performClick();
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(batch);

        PrefUtils.setRemindMinute(app(), 0);
        Robolectric.buildService(CoreService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        String told = "";
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            told += n.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        assertTrue(told, told.contains("提醒甲今天生日") && told.contains("提醒丁3天后生日"));
        assertFalse(told, told.contains("提醒乙") || told.contains("提醒丙"));
    }

    /**
     * A new group is named in the group manager, its members are picked, and the group then lists
     * them with the days left to their birthdays.
     */
    @Test
    public void aNewGroupGetsTheMembersPickedAndListsTheirDaysToGo() {
        LocalDate soon = LocalDate.now().plusDays(5);
        Person p = new Person();
        p.setName("组员王五");
        p.setYear(1988);
        p.setMonth(soon.getMonthValue());
        p.setDay(soon.getDayOfMonth());
        DaoManager.getInstance().save(p, true);
        Activity manager = AppHost.launch(intent(GroupActivity.class));
        manager.findViewById(R.id.btn_add_group).performClick();
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) named.findViewById(R.id.content)).setText("球友");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(manager);

        Activity chose = AppHost.launch(shadowOf(manager).getNextStartedActivity());
        ListView people = (ListView) chose.findViewById(R.id.groupcell_listview);
        people.getAdapter().getView(row(people, "组员王五"), null, people).performClick();
        shadowOf(chose).clickMenuItem(0);
        assertTrue(chose.isFinishing());
        Intent next = shadowOf(chose).getNextStartedActivity();
        assertNotNull("the new group is saved and shown", next);

        Activity preview = AppHost.launch(next);
        ListView members = (ListView) preview.findViewById(R.id.group_list);
        assertEquals(1, members.getAdapter().getCount() - members.getHeaderViewsCount());
        String shown = AppHost.texts(members.getAdapter().getView(members.getHeaderViewsCount(), null, members));
        assertTrue(shown, shown.contains("组员王五") && shown.contains("5天后"));
    }

    /** Members ticked before the screen goes off and on again are the ones the group keeps. */
    @Test
    public void membersTickedBeforeTheScreenGoesOffAndOnAreKept() {
        Person p = new Person();
        p.setName("组员赵八");
        p.setYear(1990);
        p.setMonth(3);
        p.setDay(3);
        DaoManager.getInstance().save(p, true);
        Activity manager = AppHost.launch(intent(GroupActivity.class));
        manager.findViewById(R.id.btn_add_group).performClick();
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) named.findViewById(R.id.content)).setText("棋友");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(manager);

        org.robolectric.android.controller.ActivityController<ChoseGroupMememberActivity> shown = Robolectric.buildActivity(
                ChoseGroupMememberActivity.class, shadowOf(manager).getNextStartedActivity());
        Activity chose = shown.setup().get();
        AppHost.settle(chose);
        ListView people = (ListView) chose.findViewById(R.id.groupcell_listview);
        people.getAdapter().getView(row(people, "组员赵八"), null, people).performClick();
        shown.pause().resume();
        AppHost.settle(chose);
        shadowOf(chose).clickMenuItem(0);
        Activity preview = AppHost.launch(shadowOf(chose).getNextStartedActivity());
        ListView members = (ListView) preview.findViewById(R.id.group_list);
        assertEquals(1, members.getAdapter().getCount() - members.getHeaderViewsCount());
    }

    /**
     * Merging duplicates of one person keeps the first record with the fields chosen on the
     * screen by default (its own name, the phone and the remark that only the other has) and
     * moves the other to the recycle bin.
     */
    @Test
    public void mergingTwoDuplicatesKeepsOneRecordWithTheChosenFields() {
        Person a = duplicate("合并赵六", "", "");
        Person b = duplicate("合并赵六", "13800138000", "高中同学");
        Activity merge = merge(a, b);
        assertTrue(merge.isFinishing());
        List<Person> left = kept("合并赵六");
        assertEquals(1, left.size());
        assertEquals(a.getLocalId(), left.get(0).getLocalId());
        assertEquals("13800138000", left.get(0).getPhone());
        assertEquals("高中同学", left.get(0).getRemark());
        assertTrue(DaoManager.getInstance().query(QueryType.OPER_DELETED).contains(b));
    }

    /** The merge screen opened on the two records, its merge confirmed. */
    private static Activity merge(Person a, Person b) {
        ArrayList<Person> both = new ArrayList<>();
        both.add(DaoManager.getInstance().getPersonById(a.getLocalId()));
        both.add(DaoManager.getInstance().getPersonById(b.getLocalId()));
        Activity merge = AppHost.launch(intent(MergerBirthdayActivity.class).putExtra("data", both));
        shadowOf(merge).clickMenuItem(0);
        AppHost.settle(merge);
        return merge;
    }

    /** A phone kept with a space around it is still the one the merged record keeps. */
    @Test
    public void mergingKeepsAPhoneStoredWithSpaces() {
        Person a = duplicate("合并钱七", " 13800138001 ", "");
        Person b = duplicate("合并钱七", "", "");
        merge(a, b);
        List<Person> left = kept("合并钱七");
        assertEquals(1, left.size());
        assertEquals("13800138001", left.get(0).getPhone());
    }

    /**
     * Tidying the book finds the records that share a name; confirming merges them into the first
     * (the longer remark kept) and removes the other for good.
     */
    @Test
    public void tidyingTheBookMergesRecordsThatShareAName() {
        Person a = duplicate("整理孙七", "", "");
        Person b = duplicate("整理孙七", "", "同事");
        Activity tidy = AppHost.launch(intent(ChooseMergeActivity.class));
        assertTrue(AppHost.describe(tidy), AppHost.describe(tidy).contains("整理孙七（2条）"));
        tidy.findViewById(R.id.confirm).performClick();
        AppHost.settle(tidy);
        List<Person> left = kept("整理孙七");
        assertEquals(1, left.size());
        assertEquals(a.getLocalId(), left.get(0).getLocalId());
        assertEquals("同事", left.get(0).getRemark());
        assertNull(DaoManager.getInstance().getPersonById(b.getLocalId()));
        assertFalse(AppHost.describe(tidy).contains("整理孙七"));
    }

    /**
     * The overview counts the records not yet on the server and uploads them beside what the
     * server keeps; backing up then sends the local book and takes the server's back.
     */
    @Test
    public void localRecordsAreUploadedFromTheOverviewAndBackedUp() {
        CartTest.login("backup1");
        long uid = OrderTest.uid("backup1");
        JsonObject cloud = new JsonObject();
        cloud.addProperty("name", "云端丙");
        AHandlers.insert(server().store(), "a_contacts", uid, cloud);
        duplicate("备份甲", "13800000001", "");
        duplicate("备份乙", "13800000002", "");

        Activity overview = AppHost.launch(intent(OverviewActivity.class));
        String shown = AppHost.describe(overview);
        assertTrue(shown, shown.contains("新增的生日(2)") && shown.contains("备份甲") && shown.contains("立即上传(2)"));
        overview.findViewById(R.id.layout_upload).performClick();
        AppHost.settle(overview);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("上传完成", ((TextView) overview.findViewById(R.id.btn_upload)).getText().toString());
        String stored = server().store().json("a_contacts", uid).toString();
        assertTrue(stored, stored.contains("云端丙") && stored.contains("备份甲") && stored.contains("备份乙"));

        Activity backup = AppHost.launch(intent(BackupActivity.class));
        assertTrue(AppHost.describe(backup).contains("本地有2条生日信息"));
        backup.findViewById(R.id.merge).performClick();
        AppHost.settle(backup);
        Intent home = shadowOf(backup).getNextStartedActivity();
        assertNotNull(AppHost.describe(backup), home);
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(backup.isFinishing());
        stored = server().store().json("a_contacts", uid).toString();
        assertTrue(stored, stored.contains("备份甲") && stored.contains("备份乙"));
        assertEquals(1, kept("备份甲").size());
        assertEquals(1, kept("备份乙").size());
    }

    /**
     * Records uploaded from the overview keep the server's ids: the page then offers them no more
     * until one is changed (its reminder set on the batch list), and the next upload (of it and a
     * record added since, with the book) replaces its row and stores no copies.
     */
    @Test
    public void uploadedRecordsAreNotOfferedAgainNorStoredTwice() {
        CartTest.login("upload1");
        long uid = OrderTest.uid("upload1");
        duplicate("上传甲", "", "");
        duplicate("上传乙", "", "");
        Activity overview = AppHost.launch(intent(OverviewActivity.class));
        overview.findViewById(R.id.layout_upload).performClick();
        AppHost.settle(overview);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        overview = AppHost.launch(intent(OverviewActivity.class));
        assertEquals("上传完成", ((TextView) overview.findViewById(R.id.btn_upload)).getText().toString());
        Activity batch = AppHost.launch(intent(BatchAlarmSettingActivity.class));
        pick((ListView) batch.findViewById(R.id.list_view), "上传甲");
        batch.findViewById(R.id.item_1).performClick();
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        button(alarm.getWindow().getDecorView(), "提前1天").performClick();
        button(alarm.getWindow().getDecorView(), "提前7天").performClick();
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(batch);
        duplicate("上传丙", "", "");
        overview = AppHost.launch(intent(OverviewActivity.class));
        String shown = AppHost.describe(overview);
        assertTrue(shown, shown.contains("新增的生日(1)") && shown.contains("修改的生日(1)")
                && shown.contains("上传甲") && shown.contains("立即上传(2)"));
        overview.findViewById(R.id.layout_upload).performClick();
        AppHost.settle(overview);
        String stored = server().store().json("a_contacts", uid).toString();
        assertEquals(stored, 3, server().store().json("a_contacts", uid).size());
        for (JsonElement row : server().store().json("a_contacts", uid)) {
            if ("上传甲".equals(row.getAsJsonObject().get("name").getAsString())) {
                assertEquals(stored, 130, row.getAsJsonObject().get("remindDays").getAsInt());
            }
        }
    }

    private static Person duplicate(String name, String phone, String remark) {
        Person p = new Person();
        p.setName(name);
        p.setPhone(phone);
        p.setAvatar("");
        p.setRemark(remark);
        p.setYear(1992);
        p.setMonth(3);
        p.setDay(8);
        DaoManager.getInstance().save(p, true);
        return p;
    }

    /** A record kept as the "add birthday" screen keeps it. */
    private static Person birthday(String name, LocalDate day) {
        Person p = new Person();
        p.setName(name);
        p.setYear(1988);
        p.setMonth(day.getMonthValue());
        p.setDay(day.getDayOfMonth());
        DaoManager.getInstance().save(p, true);
        return p;
    }

    /** The records kept under the name, oldest first. */
    private static List<Person> kept(String name) {
        List<Person> out = new ArrayList<>();
        for (Person p : DaoManager.getInstance().getAllPersons()) {
            if (name.equals(p.getName())) {
                out.add(p);
            }
        }
        return out;
    }

    /** Taps the list's row that shows the text. */
    private static void pick(ListView list, String text) {
        int row = row(list, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The position of the list's row that shows the text. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static TextView button(View root, String text) {
        for (TextView v : views(root, TextView.class)) {
            if (text.contentEquals(v.getText())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> List<T> views(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }
}
