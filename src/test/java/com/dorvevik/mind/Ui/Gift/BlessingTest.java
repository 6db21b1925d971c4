package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blessings for a relation or a holiday, sent by WeChat (not installed here) or SMS. */
public class BlessingTest extends AppTest {

    static String addRelation(String name, String mobile) {
        return LoggedIn.post("v2/user_relation/add", "token=" + LoggedIn.token() + "&name=" + LoggedIn.enc(name)
                + "&mobile=" + mobile + "&relation=2&scene=1&gender=2&date_type=1&date=1960-05-01+00:00:00&period=1")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The blessing text of each page (0 WeChat, 1 SMS). */
    private static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof BlessingFragment && f.getView() != null) {
                out.add(((EditText) f.getView().findViewById(R.id.blessing_msg)).getText().toString());
            }
        }
        return out;
    }

    private static String blessList(String type, String id) {
        JsonArray list = LoggedIn.post("v1/bless/list", "token=" + LoggedIn.token() + "&type=" + type + "&id=" + id)
                .getAsJsonObject("data").getAsJsonArray("list");
        return list.toString();
    }

    @Test
    public void aRelationsBlessingComesFromTheServerWeChatIsMissingAndSmsSendsAndRecordsIt() {
        LoggedIn.login("13800000171");
        String id = addRelation("王阿姨", "13912340001");
        Activity bless = AppHost.launch(intent(GiftLinkManMindBlessingActivity.class).putExtra("id", id));
        String text = texts(bless).get(0);
        assertTrue(text, !text.isEmpty() && blessList("1", id).contains(text));

        int sent = server().store().json("bless_sent").size();
        bless.findViewById(R.id.send_button).performClick();
        assertEquals("您还未安装微信客户端呢", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server().store().json("bless_sent").size());

        ((ViewPager) bless.findViewById(R.id.moretab_viewPager)).setCurrentItem(1);
        AppHost.settle(bless);
        bless.findViewById(R.id.send_button).performClick();
        Intent sms = shadowOf(bless).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912340001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
        AppHost.settle(bless);
        assertEquals(sent + 1, server().store().json("bless_sent").size());
    }

    @Test
    public void aHolidaysBlessingComesFromTheServer() {
        LoggedIn.login("13800000172");
        Activity bless = AppHost.launch(intent(GiftHolidayMindBlessingActivity.class).putExtra("id", "1"));
        String text = texts(bless).get(0);
        assertTrue(text, !text.isEmpty() && blessList("2", "1").contains(text));
    }
}
