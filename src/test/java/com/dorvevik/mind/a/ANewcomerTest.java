package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.NewcomerBirthdayActivity;
import com.dorvevik.mind.NewcomerCareActivity;
import com.dorvevik.mind.PerfectUserActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newcomer's guide: relatives' birthdays, special-care friends, then the WeChat step (not installed here). */
public class ANewcomerTest extends AppTest {

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void theOwnProfileWithAGenderAndABirthdayIsSaved() {
        Activity profile = AppHost.launch(intent(PerfectUserActivity.class).putExtra("hasPhone", true));
        View page = profile.findViewById(R.id.fragment_per_user_radio_group).getRootView();
        ((EditText) profile.findViewById(R.id.fragment_per_user_name_input_et)).setText("林小夏");
        byText(page, "女").performClick();
        byText(page, "生日").performClick();
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        byText(page, "下一步").performClick();
        Person saved = PrefUtils.getUser(app());
        assertEquals("林小夏", saved.getName());
        assertTrue(saved.hasBirthday());
    }

    @Test
    public void aRelativesBirthdayIsSavedThenCareFriendsThenTheWeixinStep() {
        PrefUtils.setAddedCount(app(), 4);
        int before = DaoManager.getInstance().getAll().size();
        Activity birthday = AppHost.launch(intent(NewcomerBirthdayActivity.class));
        birthday.findViewById(R.id.textView_tip).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.describe(birthday), picker);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        View gender = birthday.findViewById(R.id.textView_opt3);
        if (gender.isShown()) gender.performClick();
        AppHost.settle(birthday);
        assertEquals(before + 1, DaoManager.getInstance().getAll().size());
        Intent next = shadowOf(birthday).getNextStartedActivity();
        assertNotNull(AppHost.describe(birthday), next);
        assertEquals(NewcomerCareActivity.class.getName(), next.getComponent().getClassName());

        Activity care = AppHost.launch(next);
        ListView friends = (ListView) care.findViewById(R.id.friend_list);
        assertTrue(AppHost.describe(care), friends.getCount() > 0);
        care.findViewById(R.id.action).performClick();
        Intent weixin = shadowOf(care).getNextStartedActivity();
        assertNotNull(AppHost.describe(care), weixin);
        Activity last = AppHost.launch(weixin);
        last.findViewById(R.id.weixin_action).performClick();
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void theProfileOfTheWeixinAccountItCameFromIsAskedFor() {
        List<String> asked = asked("a/v1/user/sns_profile", "unionid");
        Activity profile = AppHost.launch(intent(PerfectUserActivity.class).putExtra("hasPhone", true)
                .putExtra("token", "wx-token").putExtra("unionId", "wx-union-1"));
        AppHost.settle(profile);
        assertEquals(Arrays.asList("wx-union-1"), asked);
    }
}
