package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.PassPort.Accounts;
import com.dorvevik.mind.adapter.MessageListAdapter;
import com.dorvevik.mind.adapter.MessageTypeAdapter;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the types and lists from the server, read on opening, cleared. */
public class MessagesTest extends AppTest {
    private String phone;
    private long uid;
    private Activity messages;

    @Before
    public void aUserWithAnOrderMessage() {
        Accounts.freshDatabase();
        phone = Accounts.newPhone();
        shadowOf(Accounts.loginBySms(phone)).clearNextStartedActivities();
        uid = server().store().userByPhone(phone).get("uid").getAsLong();
        server().store().sendMessage(phone, 2, "发货通知", "您的礼物已发货");
        messages = AppHost.launch(intent(HomeMessage.class));
    }

    private int unread(int type) {
        int n = 0;
        for (JsonElement m : server().store().json("messages", uid)) {
            if (m.getAsJsonObject().get("Type").getAsInt() == type && m.getAsJsonObject().get("Is_read").getAsInt() == 0) n++;
        }
        return n;
    }

    @Test
    public void openingATypeListsItsMessagesAndMarksThemRead() {
        ListView types = messages.findViewById(R.id.base_list_refersh_layout_listView);
        MessageTypeAdapter typeAdapter = (MessageTypeAdapter) types.getAdapter();
        assertEquals(4, typeAdapter.getCount());                  // customer service, then the server's three types
        int row = 0;
        while (typeAdapter.getMessageType(row).getType() != 2) row++;
        assertEquals("订单消息", typeAdapter.getMessageType(row).getType_name());
        assertEquals("您的礼物已发货", typeAdapter.getMessageType(row).getContent());
        assertEquals(1, typeAdapter.getMessageType(row).getNot_read_num());
        assertEquals(1, unread(2));
        types.performItemClick(null, row, row);
        AppHost.settle(messages);
        MessageListAdapter list = ReflectionHelpers.getField(messages, "messageListAdapter");
        assertEquals("您的礼物已发货", list.getMessage(0).getContent());
        assertEquals(1, list.getCount());
        assertEquals(0, unread(2));
        assertEquals(1, unread(1));                               // the welcome message stays unread
    }

    @Test
    public void clearingDeletesTheMessages() {
        Accounts.click(messages, R.id.title_right_text_1);
        assertEquals(0, server().store().json("messages", uid).size());
        ListView types = messages.findViewById(R.id.base_list_refersh_layout_listView);
        assertEquals(1, types.getAdapter().getCount());           // only the customer-service row
    }
}
