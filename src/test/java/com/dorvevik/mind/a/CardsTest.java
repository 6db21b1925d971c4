package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CardShareActivity;
import com.dorvevik.mind.ChooseEcardActivity;
import com.dorvevik.mind.ChooseMindcardActivity;
import com.dorvevik.mind.CreateCardActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.WriteMindcardActivity;
import com.dorvevik.mind.adapter.ReferBottomAdapter;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.MindCardInfo;
import com.dorvevik.mind.fragement.HtmlCardFragment;
import com.dorvevik.mind.fragement.LocalCardFragment;
import com.dorvevik.mind.model.home.ReferLayoutModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-cards made from a template and shared; mind cards chosen and written. */
public class CardsTest extends AppTest {

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void aCardMadeFromATemplateWithOwnTextIsShared() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LocalCardFragment()).commitNow();
        AppHost.settle(host);
        assertTrue(server().calls().contains("POST a/v1/card/list"));
        GridView grid = (GridView) host.findViewById(R.id.card_grid);
        ListAdapter cards = grid.getAdapter();
        assertEquals(4, cards.getCount());
        cards.getView(0, null, grid); // the cell on screen fetches the card's pictures
        AppHost.settle(host);
        View cell = cards.getView(0, null, grid);
        assertTrue(AppHost.texts(cell).contains("生日快乐"));
        cell.performClick();
        Intent make = shadowOf(host).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), make.getComponent().getClassName());

        Activity maker = AppHost.launch(make);
        maker.onWindowFocusChanged(true); // its window gets the focus: the card is laid out
        AppHost.settle(maker);
        EditText words = editText(maker.findViewById(R.id.text_layout));
        assertNotNull("the card's text field: " + AppHost.describe(maker), words);
        assertEquals("祝你生日快乐", words.getText().toString());
        words.setText("小米,生日快乐,天天开心");
        shadowOf(maker).clickMenuItem(0);
        AppHost.settle(maker);
        Intent shareIntent = shadowOf(maker).getNextStartedActivity();
        assertNotNull(AppHost.describe(maker), shareIntent);
        assertEquals(CardShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals("小米,生日快乐,天天开心", shareIntent.getStringExtra("text"));

        Activity share = AppHost.launch(shareIntent);
        share.findViewById(R.id.share).performClick();
        AlertDialog kind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(kind.getWindow().getDecorView()).contains("图片贺卡"));
        clickText(kind, "图片贺卡");
        Dialog where = ShadowDialog.getLatestDialog();
        assertTrue(where != kind && where.isShowing());
        AlertDialog platforms = (AlertDialog) where;
        ListAdapter items = platforms.getListView().getAdapter();
        assertEquals("微信好友", items.getItem(0).toString());
        shadowOf(platforms).clickOnItem(0);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardOfAnotherTemplateIsFinished() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LocalCardFragment()).commitNow();
        AppHost.settle(host);
        GridView grid = (GridView) host.findViewById(R.id.card_grid);
        grid.getAdapter().getView(2, null, grid);
        AppHost.settle(host);
        grid.getAdapter().getView(2, null, grid).performClick();
        Activity maker = AppHost.launch(shadowOf(host).getNextStartedActivity());
        maker.onWindowFocusChanged(true);
        AppHost.settle(maker);
        assertEquals("愿你岁岁平安", editText(maker.findViewById(R.id.text_layout)).getText().toString());
        shadowOf(maker).clickMenuItem(0);
        AppHost.settle(maker);
        Intent shareIntent = shadowOf(maker).getNextStartedActivity();
        assertNotNull(AppHost.describe(maker), shareIntent);
        assertEquals("愿你岁岁平安", shareIntent.getStringExtra("text"));
    }

    private static void clickText(Dialog dialog, String text) {
        View v = SmsTest.find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenMindCardIsWrittenAndGoesBack() {
        Gson gson = new Gson();
        ArrayList<MindCardInfo> list = new ArrayList<>();
        list.add(gson.fromJson("{\"cardNo\":\"c1\",\"cardName\":\"感恩卡\"}", MindCardInfo.class));
        list.add(gson.fromJson("{\"cardNo\":\"c2\",\"cardName\":\"生日卡\"}", MindCardInfo.class));
        Activity choose = AppHost.launch(intent(ChooseMindcardActivity.class).putExtra("CardList", list));
        choose.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先选择一张贺卡", ShadowToast.getTextOfLatestToast());

        android.support.v7.widget.RecyclerView grid =
                (android.support.v7.widget.RecyclerView) choose.findViewById(R.id.recycler_mind_card);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppHost.texts(second).contains("生日卡"));
        second.performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        shadowOf(choose).getNextStartedActivity();
        assertEquals(WriteMindcardActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("c2", ((MindCardInfo) asked.intent.getSerializableExtra("MindCardInfo")).getCardNo());

        Activity write = AppHost.launch(asked.intent);
        ((EditText) write.findViewById(R.id.receiver_et)).setText("妈妈");
        ((EditText) write.findViewById(R.id.content_et)).setText("谢谢您一直以来的照顾");
        assertEquals("10/100", ((TextView) write.findViewById(R.id.limit_tv)).getText().toString());
        write.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写署名", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.signature_et)).setText("小米");
        write.findViewById(R.id.btn_confirm).performClick();
        assertTrue(write.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        shadowOf(choose).receiveResult(asked.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertTrue(choose.isFinishing());
        MindCardInfo written = (MindCardInfo) shadowOf(choose).getResultIntent().getSerializableExtra("MindCardInfo");
        assertEquals("c2", written.getCardNo());
        assertEquals("妈妈", written.getReceiver());
        assertEquals("谢谢您一直以来的照顾", written.getContent());
        assertEquals("小米", written.getSignature());
    }

    /** Backing out of the writing screen leaves the mind card chooser open to pick again. */
    @Test
    public void backingOutOfWritingKeepsTheMindCardChooserOpen() {
        ArrayList<MindCardInfo> list = new ArrayList<>();
        list.add(new Gson().fromJson("{\"cardNo\":\"c1\",\"cardName\":\"感恩卡\"}", MindCardInfo.class));
        Activity choose = AppHost.launch(intent(ChooseMindcardActivity.class).putExtra("CardList", list)
                .putExtra("MindCardInfo", list.get(0)));
        choose.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        Activity write = AppHost.launch(asked.intent);
        write.onBackPressed();
        shadowOf(choose).receiveResult(asked.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertFalse(choose.isFinishing());
    }

    /**
     * A gift card bound on the card chooser with its redeem code is kept by the stand-in,
     * listed chosen, and goes back to the order as the card picked.
     */
    @Test
    public void aGiftCardBoundByItsCodeIsChosenForTheOrder() {
        CartTest.login("ecard1");
        long uid = OrderTest.uid("ecard1");
        Activity choose = AppHost.launch(intent(ChooseEcardActivity.class).putExtra("cityId", 110100));
        assertEquals("您还没有管家礼品卡", ShadowToast.getTextOfLatestToast());
        shadowOf(choose).clickMenuItem(0);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.edittext_cardduiback)).setText("EC200-2024");
        bind.findViewById(R.id.btn_cardduiback).performClick();
        AppHost.settle(choose);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8800000002", server().store().json("a_ecards", uid).get(0).getAsJsonObject().get("cardId").getAsString());
        ListView list = (ListView) choose.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(row.getText().toString(), row.getText().toString().contains("8800000002"));
        list.performItemClick(row, 0, 0);
        choose.findViewById(R.id.cardreturn).performClick();
        assertTrue(choose.isFinishing());
        Discount card = (Discount) shadowOf(choose).getResultIntent().getSerializableExtra("card");
        assertEquals("8800000002", card.getCardId());
        assertEquals(200.0, card.getBalance(), 0.001);
    }

    /** The html card's page hands its share settings to the share panel; WeChat is not installed. */
    @Test
    public void theHtmlCardSharesWhatItsPageAsksFor() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HtmlCardFragment card = new HtmlCardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        WebView web = (WebView) card.getView().findViewById(R.id.webview);
        assertTrue(web.getSettings().getUserAgentString().contains("XYDDA/"));
        Object page = shadowOf(web).getJavascriptInterface("local");
        ReflectionHelpers.callInstanceMethod(page, "shareConfig", ClassParameter.from(String.class,
                "{\"params\":{\"type\":\"weixin,qq\",\"title\":\"生日贺卡\",\"url\":\"http://card.example/1\"}}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = panel.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("微信好友", items.getItem(0).toString());
        shadowOf(panel).clickOnItem(0);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }
    /** The html card opens the page it is given. */
    @Test
    public void theHtmlCardOpensItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get(); // not yet resumed
        HtmlCardFragment card = new HtmlCardFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://card.example/1");
        card.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        WebView web = (WebView) card.getView().findViewById(R.id.webview);
        assertEquals("http://card.example/1", shadowOf(web).getLastLoadedUrl());
    }

    /** The rows after the first four children of a recommendation show each child's title. */
    @Test
    public void theReferRowsAfterTheFourthShowTheirTitles() {
        ReferLayoutModel model = new ReferLayoutModel();
        ArrayList<ReferLayoutModel> children = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ReferLayoutModel child = new ReferLayoutModel();
            child.setTitle("礼物" + i);
            children.add(child);
        }
        model.setChildrenList(children);
        ReferBottomAdapter rows = new ReferBottomAdapter();
        ReflectionHelpers.setField(rows, "context", app());
        ReflectionHelpers.setField(rows, "referModel", model);
        assertEquals(2, rows.getCount());
        assertTrue(AppHost.texts(rows.getView(1, null, null)).contains("礼物5"));
    }
}
