package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.MessageCenterActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopConsultMessageActivity;
import com.dorvevik.mind.SystemMessageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre. */
public class MessagesTest extends AppTest {

    @Test
    public void aListedMessageOpensItsLink() {
        long uid = OrderTest.loginByPhone("13900000017");
        message(uid, 9001, 2, "商品咨询回复", "您咨询的商品有货", "xydd://consultgoodsmsg");
        Activity centre = AppHost.launch(intent(MessageCenterActivity.class));
        ListView list = (ListView) centre.findViewById(R.id.listview);
        int at = row(list, "商品咨询回复");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals("xydd://consultgoodsmsg", next.getDataString());
        ResolveInfo target = app().getPackageManager().resolveActivity(next, 0);
        assertEquals(ShopConsultMessageActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void aMessageWhoseLinkHasNoSchemeIsTappedWithoutACrash() {
        long uid = OrderTest.loginByPhone("13900000023");
        message(uid, 9003, 2, "活动通知", "详情见活动页", "activity/2026");
        Activity centre = AppHost.launch(intent(MessageCenterActivity.class));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        ListView list = (ListView) centre.findViewById(R.id.listview);
        int at = row(list, "活动通知");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(!centre.isFinishing());
    }

    @Test
    public void aSystemMessageIsDeleted() {
        long uid = OrderTest.loginByPhone("13900000022");
        message(uid, 9002, 1, "系统通知", "生日提醒已开启", null);
        Activity messages = AppHost.launch(intent(SystemMessageActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.activity_message_list);
        int at = row(list, "系统通知：生日提醒已开启");
        assertTrue(AppHost.texts(list.getAdapter().getView(at, null, list)).contains("2026-12-01 10:00"));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(messages);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(!AppHost.texts(list.getAdapter().getView(i, null, list)).contains("系统通知"));
        }
        assertTrue(!server().store().json("messages", uid).toString().contains("9002"));
    }

    @Test
    public void aSystemMessageWhoseLinkHasNoSchemeOpensIt() {
        long uid = OrderTest.loginByPhone("13900000026");
        message(uid, 9003, 1, "优惠券到账", "去看看", "coupons");
        Activity messages = AppHost.launch(intent(SystemMessageActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.activity_message_list);
        int at = row(list, "优惠券到账");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(shadowOf(messages).getNextStartedActivity().getDataString().startsWith("coupons"));
    }

    @Test
    public void aShopsReplyIsAnsweredAboutItsGoods() {
        long uid = OrderTest.loginByPhone("13900000024");
        JsonObject asked = new JsonObject();
        asked.addProperty("itemId", 3);
        asked.addProperty("name", "小米");
        asked.addProperty("lastMessage", "能加急吗");
        asked.addProperty("lastTime", 1764547200);
        asked.addProperty("reply", "可以加急");
        AHandlers.insert(server().store(), "a_consults", uid, asked);
        Activity page = AppHost.launch(intent(ShopConsultMessageActivity.class));
        ListView list = (ListView) page.findViewById(R.id.messages_listview);
        AppHost.settle(page);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = AppHost.texts(list.getAdapter().getView(i, null, list));
            if (row.contains("定制马克杯：能加急吗") && row.contains("回复：可以加急")) at = i;
        }
        assertTrue(AppHost.describe(page), at >= 0);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (AppHost.texts(dialog.getWindow().getDecorView()).contains("超过20:30")) {   // after hours it asks first
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();   // the dialog hands the click on through its handler
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        android.widget.EditText answer = (android.widget.EditText) CartTest.byHint(dialog.getWindow().getDecorView(), "点击输入内容");
        answer.setText("明天能到吗");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(page);
        JsonObject sent = server().store().json("a_consults", uid).get(1).getAsJsonObject();
        assertEquals("明天能到吗", sent.get("lastMessage").getAsString());
        assertEquals(3, sent.get("itemId").getAsInt());
    }

    /** A message of the given type (1 system, 2 the centre's) that the server lists for the user, unread, with a link or none. */
    private static void message(long uid, int id, int type, String title, String content, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", id);
        m.addProperty("Type", type);
        m.addProperty("Title", title);
        m.addProperty("Content", content);
        if (url != null) m.addProperty("Url", url);
        m.addProperty("Is_read", 0);
        m.addProperty("Add_time", "2026-12-01 10:00:00");
        AHandlers.insert(server().store(), "messages", uid, m);
    }

    /** The position of the list's row that shows the text; it must be listed. */
    private static int row(ListView list, String text) {
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) at = i;
        }
        assertTrue("not listed", at >= 0);
        return at;
    }
}
