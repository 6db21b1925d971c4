package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.AboutDateActivity;
import com.dorvevik.mind.AddFamousmanActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CalendarActivity;
import com.dorvevik.mind.ChangeDataActivity;
import com.dorvevik.mind.DaysBetweenActivity;
import com.dorvevik.mind.FamousManSplashActivity;
import com.dorvevik.mind.FestivalDetailActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SeeZodiacActivity;
import com.dorvevik.mind.ShengxiaoActivity;
import com.dorvevik.mind.XingZuoActivity;
import com.dorvevik.mind.SpecialCareActivity;
import com.dorvevik.mind.ToolsActivity;
import com.dorvevik.mind.WeatherHistoryActivity;
import com.dorvevik.mind.WhoRememberMeActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.model.FestivalRequest;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.entity.FestivalInfo;
import com.dorvevik.mind.utils.AssetReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools: the tool box, date tools, shengxiao and star signs, festivals, special care. */
public class ToolsTest extends AppTest {

    private static void pick(Activity a, int viewId, int y, int m, int d) {
        a.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDaysBetweenTwoPickedDatesAreShown() {
        Activity a = AppHost.launch(intent(DaysBetweenActivity.class));
        pick(a, R.id.end_date, 2024, 3, 1);
        pick(a, R.id.start_date, 2024, 1, 31);
        assertEquals("查询结果：30天", ((TextView) a.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void aSolarDateIsShownAsItsLunarDate() {
        Activity a = AppHost.launch(intent(ChangeDataActivity.class));
        pick(a, R.id.data_title, 2024, 2, 10);
        assertEquals("2024年2月10日", ((TextView) a.findViewById(R.id.data_title)).getText().toString());
        String lunar = ((TextView) a.findViewById(R.id.lunar_data_text)).getText().toString();
        assertTrue(lunar, lunar.contains("正月初一") && lunar.contains("星期六"));
        String terms = ((TextView) a.findViewById(R.id.solar_term_text)).getText().toString();
        assertTrue(terms, terms.contains("2月4日立春") && terms.contains("2月19日雨水"));
    }

    // ---- the tool box's entries

    @Test
    public void eachToolEntryStartsItsScreen() {
        Activity tools = AppHost.launch(intent(ToolsActivity.class));
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item6};
        Class<?>[] screens = {CalendarActivity.class, AboutDateActivity.class, FamousManSplashActivity.class,
                WhoRememberMeActivity.class, SeeZodiacActivity.class};
        for (int i = 0; i < items.length; i++) {
            tools.findViewById(items[i]).performClick();
            Intent started = shadowOf(tools).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = AppHost.launch(started);
            if (i != 2) {
                assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            } else {
                // the famous people's opening page hands over to their list, with the tool box's type
                Intent list = shadowOf(screen).getNextStartedActivity();
                assertEquals(AddFamousmanActivity.class.getName(), list.getComponent().getClassName());
                assertEquals(1, list.getIntExtra("type", 0));
            }
        }
    }

    // ---- constellation and shengxiao of a date

    private static List<NumberPicker> wheels(Dialog picker) {
        return views(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
    }

    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Picks a solar date on the zodiac screen's date picker. */
    private static void pickBirthDate(Activity a, int y, int m, int d) {
        a.findViewById(R.id.btn_see_zodiac).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> w = wheels(picker);
        int[] values = {y, m, d};
        for (int i = 0; i < 3; i++) {
            ReflectionHelpers.callInstanceMethod(w.get(i), "setValueInternal",
                    ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
        }
        for (TextView v : views(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("确定".equals(v.getText().toString())) v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDatesShengxiaoTurnsAtLichunOrNewYearAndItsSignAtTheEdge() {
        Activity a = AppHost.launch(intent(SeeZodiacActivity.class));
        // 2024-02-04 is 立春; the lunar new year (兔 to 龙) is on 02-10
        pickBirthDate(a, 2024, 2, 4);
        TextView zodiac = a.findViewById(R.id.text_see_zodiac_zodiac);
        assertEquals("生肖（按立春）：龙", zodiac.getText().toString());
        zodiac.performClick();
        assertEquals("生肖（按春节）：兔", zodiac.getText().toString());
        assertEquals("星座：水瓶座", ((TextView) a.findViewById(R.id.text_see_zodiac_constellation)).getText().toString());
        // 白羊座 starts on 03-21
        pickBirthDate(a, 2024, 3, 21);
        assertEquals("星座：白羊座", ((TextView) a.findViewById(R.id.text_see_zodiac_constellation)).getText().toString());
        pickBirthDate(a, 2024, 3, 20);
        assertEquals("星座：双鱼座", ((TextView) a.findViewById(R.id.text_see_zodiac_constellation)).getText().toString());
    }

    // ---- shengxiao match from the server

    private static void chooseListItem(int index) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    private static void chooseSign(Activity a, int index) {
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.providerlist);
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
    }

    @Test
    public void twoShengxiaoAreMatchedByTheServer() {
        Activity a = AppHost.launch(intent(ShengxiaoActivity.class));
        a.findViewById(R.id.firstSex).performClick();
        chooseListItem(1);
        a.findViewById(R.id.firstZodiac).performClick();
        chooseSign(a, 0);
        a.findViewById(R.id.secondSex).performClick();
        chooseListItem(0);
        a.findViewById(R.id.secondZodiac).performClick();
        chooseSign(a, 4);
        a.findViewById(R.id.submit).performClick();
        AppHost.settle(a);
        assertEquals("属鼠 男生  VS  属龙 女生", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // 子 and 辰 are a 三合 pair
        assertEquals("90", ((TextView) a.findViewById(R.id.score1)).getText().toString());
        assertEquals("三合之配,志趣相投,相处融洽。", ((TextView) a.findViewById(R.id.score2)).getText().toString());
    }

    @Test
    public void shengxiaoWithNoSignChosenAsksForOneAndAsksTheServerNothing() {
        Activity a = AppHost.launch(intent(ShengxiaoActivity.class));
        List<String> matched = asked("a/v1/tool/zodiac_match", "first");
        a.findViewById(R.id.firstSex).performClick();
        chooseListItem(1);
        a.findViewById(R.id.secondSex).performClick();
        chooseListItem(0);
        a.findViewById(R.id.submit).performClick();
        AppHost.settle(a);
        assertEquals("请选择生肖", ShadowToast.getTextOfLatestToast());
        assertTrue(matched.isEmpty());
    }

    @Test
    public void twoStarSignsAreMatchedByTheServer() {
        Activity a = AppHost.launch(intent(XingZuoActivity.class));
        a.findViewById(R.id.detect_btn).performClick();
        assertEquals("请选择星座", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.gender_item_one_desc).performClick();
        chooseListItem(1);
        a.findViewById(R.id.zodiac_item_one_desc).performClick();
        GridView grid = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        a.findViewById(R.id.gender_item_two_desc).performClick();
        chooseListItem(0);
        a.findViewById(R.id.zodiac_item_two_desc).performClick();
        grid = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        a.findViewById(R.id.detect_btn).performClick();
        AppHost.settle(a);
        assertEquals("白羊座 男生  VS  狮子座 女生", ((TextView) a.findViewById(R.id.pop_title)).getText().toString());
        // both are fire signs
        assertEquals("白羊座与狮子座同属火象星座,心意相通。", ((TextView) a.findViewById(R.id.ratingDesc1)).getText().toString());
    }

    // ---- a festival's page

    @Test
    public void aFestivalsPageShowsItsCountdownAndLunarDate() {
        final List<FestivalInfo> read = new ArrayList<>();
        new FestivalRequest(AssetReader.readAsset(app(), "festival.json"), new ApiCallback() {
            @Override
            public void success(Object obj) {
                read.addAll((List<FestivalInfo>) obj);
            }
        });
        FestivalInfo midAutumn = read.stream().filter(f -> "中秋节".equals(f.getName())).findFirst().get();
        Activity a = AppHost.launch(intent(FestivalDetailActivity.class).putExtra("festivalInfo", midAutumn));
        assertEquals("中秋节", ((TextView) a.findViewById(R.id.subtitle)).getText().toString());
        String lunar = ((TextView) a.findViewById(R.id.lunar)).getText().toString();
        assertTrue(lunar, lunar.endsWith("八月十五"));
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(midAutumn.getDate().getYear(),
                midAutumn.getDate().getMonth(), midAutumn.getDate().getDay()));
        String[] words = {"今天", "明天", "后天"};
        assertEquals(days < 3 ? words[(int) days] : "还有" + days + "天",
                ((TextView) a.findViewById(R.id.countdown)).getText().toString());
        assertEquals("月饼", ((TextView) a.findViewById(R.id.thoughtSummary)).getText().toString());
    }

    // ---- special care: the people cared for, their city and its weather alerts

    private static String alertTitles(Activity history) {
        ExpandableListAdapter alerts = ((ExpandableListView) history.findViewById(R.id.forecastList)).getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alerts.getGroupCount(); i++) {
            sb.append(AppHost.texts(alerts.getGroupView(i, false, null, null)));
        }
        return sb.toString();
    }

    @Test
    public void aCaredForPersonsCityAndItsWeatherAlerts() {
        String name = "care" + System.nanoTime();
        CartTest.login(name);
        long uid = OrderTest.uid(name);
        JsonObject shanghai = new JsonObject();
        shanghai.addProperty("id", 310100);
        shanghai.addProperty("code", "310100");
        shanghai.addProperty("name", "上海");
        JsonObject mother = new JsonObject();
        mother.addProperty("name", "妈妈");
        JsonObject row = new JsonObject();
        row.add("person", mother);
        row.add("contact", shanghai);
        row.addProperty("city", "上海");
        row.addProperty("province", "上海");
        row.addProperty("cityId", 310100);
        row.addProperty("remindType", 1);
        String id = AHandlers.insert(server().store(), "a_care_users", uid, row).get("id").getAsString();

        Activity care = AppHost.launch(intent(SpecialCareActivity.class));
        ListView list = care.findViewById(R.id.care_list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("  妈妈\n  上海 上海\n", AppHost.texts(first));

        // the reminder of the person: type 4, saved on leaving
        first.performClick();
        Intent settingsIntent = shadowOf(care).getNextStartedActivity();
        Activity settings = AppHost.launch(settingsIntent);
        ((RadioButton) settings.findViewById(R.id.rb_remind_t4)).setChecked(true);
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle(settings);
        assertTrue(settings.isFinishing());
        JsonObject saved = null;
        for (JsonElement e : server().store().json("a_care_users")) if (id.equals(e.getAsJsonObject().get("id").getAsString())) saved = e.getAsJsonObject();
        assertEquals("妈妈", saved.getAsJsonObject("person").get("name").getAsString());
        assertEquals(4, saved.get("remindType").getAsInt());

        // the alerts of the person's city; the city changed to the located one brings its alerts
        Activity history = AppHost.launch(intent(WeatherHistoryActivity.class)
                .putExtra("CareUserInfo", (CareUser) list.getAdapter().getItem(0)));
        String titles = alertTitles(history);
        assertTrue(titles, titles.contains("暴雨橙色预警") && titles.contains("上海") && !titles.contains("大风"));
        history.findViewById(R.id.titlebar_img_right1).performClick();
        shadowOf(history.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuCity).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(history).getNextStartedActivityForResult();
        shadowOf(history).getNextStartedActivity();
        Activity chooser = AppHost.launch(pick.intent);
        for (TextView v : views(chooser.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (v.getText().toString().equals("定位城市：北京")) v.performClick();
        }
        assertTrue(chooser.isFinishing());
        shadowOf(history).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppHost.settle(history);
        titles = alertTitles(history);
        assertTrue(titles, titles.contains("大风黄色预警") && titles.contains("寒潮蓝色预警") && !titles.contains("暴雨"));
    }
}
