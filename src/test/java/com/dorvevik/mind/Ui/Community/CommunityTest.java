package com.dorvevik.mind.Ui.Community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.CustomerServiceActivity;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community questions and answers. */
public class CommunityTest extends AppTest {

    /** The texts of the shown question lists, visible tab of the visible hub tab first. */
    private static String lists(FragmentManager fm, StringBuilder sb) {
        for (Fragment f : fm.getFragments() == null ? Collections.<Fragment>emptyList() : fm.getFragments()) {
            if (f != null && !f.isHidden() && f.getView() != null) {
                if (f instanceof AnswersListFragment) {
                    ListView list = f.getView().findViewById(R.id.list);
                    for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                        sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
                    }
                }
                lists(f.getChildFragmentManager(), sb);
            }
        }
        return sb.toString();
    }

    private static ListView firstList(FragmentManager fm) {
        for (Fragment f : fm.getFragments() == null ? Collections.<Fragment>emptyList() : fm.getFragments()) {
            if (f != null && !f.isHidden() && f.getView() != null) {
                ListView found = f instanceof AnswersListFragment ? (ListView) f.getView().findViewById(R.id.list)
                        : firstList(f.getChildFragmentManager());
                if (found != null && found.getAdapter() != null && found.getAdapter().getCount() > 0) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the list of one tab (mainTab 1 all, 2 mine; subTab 0 or 1), wherever it is hosted. */
    private static String tab(FragmentManager fm, int mainTab, int subTab) {
        for (Fragment f : fm.getFragments() == null ? Collections.<Fragment>emptyList() : fm.getFragments()) {
            if (f == null || f.getView() == null) continue;
            if (f instanceof AnswersListFragment && (int) ReflectionHelpers.getField(f, "mainTab") == mainTab
                    && (int) ReflectionHelpers.getField(f, "subTab") == subTab) {
                ListView list = f.getView().findViewById(R.id.list);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
                return sb.toString();
            }
            String found = tab(f.getChildFragmentManager(), mainTab, subTab);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theQuestionsAreListedAndAnAnswerIsLiked() {
        long uid = LoggedIn.login("13800000241");
        Activity community = AppHost.launch(intent(CommunityActivity.class));
        FragmentManager fm = ((FragmentActivity) community).getSupportFragmentManager();
        String shown = lists(fm, new StringBuilder());
        assertTrue(shown, shown.contains("女朋友生日送什么好"));

        ListView list = firstList(fm);
        list.getAdapter().getView(0, null, list).findViewById(R.id.like_layout).performClick();
        AppHost.settle(community);
        boolean liked = false;
        for (JsonElement e : server().store().json("questions")) {
            for (JsonElement by : e.getAsJsonObject().getAsJsonArray("liked_by")) {
                liked |= by.getAsLong() == uid;
            }
        }
        assertTrue(liked);
    }

    @Test
    public void anAskedQuestionIsListedUnderMine() {
        LoggedIn.login("13800000242");
        Activity ask = AppHost.launch(intent(AddQuestionActivity.class));
        ((EditText) ask.findViewById(R.id.edittext)).setText("给妈妈的生日礼物送什么好呢?");
        LoggedIn.click(ask.findViewById(R.id.title_bar), "提交");
        AppHost.settle(ask);
        assertTrue(ask.isFinishing());

        Activity community = AppHost.launch(intent(CommunityActivity.class));
        FragmentManager fm = ((FragmentActivity) community).getSupportFragmentManager();
        ListView all = firstList(fm);                       // its first answer is in words: the user opens it
        all.getAdapter().getView(0, null, all).findViewById(R.id.open_or_close_tv).performClick();
        AppHost.settle(community);
        LoggedIn.click(community.getWindow().getDecorView(), "我的");
        AppHost.settle(community);
        String mine = tab(fm, 2, 0), viewed = tab(fm, 2, 1);
        assertTrue(mine, mine.contains("给妈妈的生日礼物送什么好呢") && mine.contains("等待送礼达人回复") && !mine.contains("赞"));
        assertTrue(viewed, viewed.contains("女朋友生日送什么好") && !viewed.contains("给妈妈的生日礼物送什么好呢"));
    }

    @Test
    public void theReplyLinkShowsTheLayerThatOpensTheAnswersDynamics() {
        LoggedIn.login("13800000244");
        BaseFragmentActivity screen = (BaseFragmentActivity) AppHost.launch(intent(CustomerServiceActivity.class));
        screen.nativeActivity(screen, "http://wechat.shop.example/snspush?app=1");
        Activity community = AppHost.launch(shadowOf(screen).getNextStartedActivity());
        View layer = community.findViewById(R.id.reply_floating_layer_layout);
        assertTrue(layer.isShown());
        layer.performClick();
        assertEquals(AnswersDynamicActivity.class.getName(),
                shadowOf(community).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theQuestionTabsOutliveARotation() {
        CommunityActivity screen = rotated(CommunityActivity.class);
        String shown = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("最近") && shown.contains("最热"));
        String listed = lists(screen.getSupportFragmentManager(), new StringBuilder());
        assertTrue(listed, listed.contains("女朋友生日送什么好"));
    }

    @Test
    public void anEmptyQuestionIsRefusedBeforeAnythingIsSent() {
        LoggedIn.login("13800000243");
        int sent = Collections.frequency(server().calls(), "POST v1/sns/addQuestion");
        Activity ask = AppHost.launch(intent(AddQuestionActivity.class));
        LoggedIn.click(ask.findViewById(R.id.title_bar), "提交");
        assertEquals("请填写问题在提交", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Collections.frequency(server().calls(), "POST v1/sns/addQuestion"));
    }
}
