package com.dorvevik.mind.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvevik.mind.AddbirthdayActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CalendarActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopConsultActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.CalendarItem;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of A's own views and base screens that A's screens rest on. */
public class ViewRulesTest extends AppTest {

    private static <T extends View> List<T> all(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    /** The year, month and day wheels of the date picker that is showing. */
    private static List<NumberPicker> wheels() {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof BirthDatePicker && picker.isShowing());
        return all(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
    }

    /** Turns a wheel to the value, as a scroll or its arrows do (the wheel tells its listener). */
    private static void turn(NumberPicker wheel, int value) {
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        assertEquals(value, wheel.getValue());
    }

    private static View byText(View root, String text) {
        for (TextView v : all(root, TextView.class, new ArrayList<>())) if (text.equals(v.getText().toString())) return v;
        return null;
    }

    /** Calendar: the picker opened from the month title has each month's days, Feb by leap year. */
    @Test
    public void datePickerDaysFollowMonthAndLeapYear() {
        Activity a = AppHost.launch(intent(CalendarActivity.class).putExtra("data", new Birthday(2023, 1, 15)));
        a.getActionBar().getCustomView().findViewById(R.id.title_icon).performClick();
        List<NumberPicker> w = wheels();
        NumberPicker year = w.get(0), month = w.get(1), day = w.get(2);
        assertEquals(2023, year.getValue());
        assertEquals(1, month.getValue());
        assertEquals(31, day.getMaxValue());
        turn(month, 2);
        assertEquals(28, day.getMaxValue());
        turn(year, 2024);
        assertEquals(29, day.getMaxValue());
        turn(month, 4);
        assertEquals(30, day.getMaxValue());
        turn(year, 1900);
        turn(month, 2);
        assertEquals(28, day.getMaxValue()); // 1900 is no leap year
        turn(year, 2000);
        assertEquals(29, day.getMaxValue()); // 2000 is one
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        AppHost.settle(a);
        assertTrue(AppHost.texts(a.getActionBar().getCustomView()).contains("2000年02月"));
    }

    /** Add a birthday: with the year ignored, February keeps its 29th; the pick has year 0. */
    @Test
    public void ignoringTheYearKeepsTheLeapDay() {
        Activity a = AppHost.launch(intent(AddbirthdayActivity.class));
        TextView dateView = all(a.findViewById(android.R.id.content), TextView.class, new ArrayList<>()).stream()
                .filter(v -> "请选择生日".equals(String.valueOf(v.getHint()))).findFirst().get();
        dateView.performClick();
        List<NumberPicker> w = wheels();
        NumberPicker year = w.get(0), month = w.get(1), day = w.get(2);
        turn(year, 2023);
        turn(month, 2);
        assertEquals(28, day.getMaxValue());
        Dialog picker = ShadowDialog.getLatestDialog();
        List<CheckBox> boxes = all(picker.getWindow().getDecorView(), CheckBox.class, new ArrayList<>());
        CheckBox ignoreYear = boxes.get(1);
        ignoreYear.performClick();
        assertEquals(29, day.getMaxValue());
        turn(day, 29);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("2月29日", dateView.getText().toString());
        Birthday chosen = ReflectionHelpers.getField(a, "birthday");
        assertEquals(0, chosen.getYear());
        assertEquals(29, chosen.getDay());
    }

    /** Calendar: weeks start on Monday, so each month's 1st sits under its weekday; the ring of pages. */
    @Test
    public void calendarGridStartsOnMonday() {
        Activity a = AppHost.launch(intent(CalendarActivity.class).putExtra("data", new Birthday(2024, 9, 10)));
        assertTrue(AppHost.texts(a.getActionBar().getCustomView()).contains("2024年09月"));
        ViewGroup pages = a.findViewById(R.id.layout_scroll);
        // current, next, previous: Sep 2024 starts on a Sunday, Oct on a Tuesday, Aug on a Thursday
        String[][] expected = {{"2024-08-26", "2024-09-01"}, {"2024-09-30", "2024-10-01"}, {"2024-07-29", "2024-08-01"}};
        int[] firstDay = {6, 1, 3};
        for (int p = 0; p < 3; p++) {
            Adapter days = ((CalendarGridView) pages.getChildAt(p)).getAdapter();
            CalendarItem lead = (CalendarItem) days.getItem(0);
            CalendarItem first = (CalendarItem) days.getItem(firstDay[p]);
            assertEquals(expected[p][0], lead.getDate().getDateString());
            assertEquals(firstDay[p] == 0, lead.isInMonth());
            assertEquals(expected[p][1], first.getDate().getDateString());
            assertTrue(first.isInMonth());
            assertEquals(0, days.getCount() % 7);
        }
        // the given day is the selected cell: 6 blanks + 10th
        Adapter sep = ((CalendarGridView) pages.getChildAt(0)).getAdapter();
        assertEquals("2024-09-10", ((CalendarItem) sep.getItem(15)).getDate().getDateString());
        View cell = sep.getView(15, null, pages);
        assertTrue(cell.isSelected());
        assertTrue(AppHost.texts(cell).startsWith("  10\n"));
        assertFalse(sep.getView(14, null, pages).isSelected());
    }

    /** Count-downs: one tick a second, the day box only while a day is left, and a stop at 0. */
    @Test
    public void countdownTicksPerSecondAndStopsAtZero() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownView countdown = new CountdownView(a);
        a.setContentView(countdown.getView());
        countdown.start(86401);
        assertEquals("剩余\n  1\n  天\n  00\n  :\n  00\n  :\n  01", AppHost.texts(countdown.getView()).trim());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(86400, countdown.getSecondsLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余\n  23\n  :\n  59\n  :\n  59", AppHost.texts(countdown.getView()).trim());

        countdown.start(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, countdown.getSecondsLeft());
        assertEquals("剩余\n  00\n  :\n  00\n  :\n  00", AppHost.texts(countdown.getView()).trim());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Count-downs in a row that scrolls out and back: the time left goes on, also for the time away. */
    @Test
    public void countdownGoesOnAfterItsRowIsDetachedAndAttachedAgain() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownView countdown = new CountdownView(a);
        a.setContentView(countdown.getView());
        countdown.start(100);
        a.setContentView(new View(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        a.setContentView(countdown.getView());
        assertEquals(90, countdown.getSecondsLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(89, countdown.getSecondsLeft());
        assertEquals("剩余\n  00\n  :\n  01\n  :\n  29", AppHost.texts(countdown.getView()).trim());
    }

    /** Review stars: a tap rates up to the star it lands in, the last one included. */
    @Test
    public void aTapOnAReviewStarRatesUpToThatStar() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ColoredRatingBar stars = new ColoredRatingBar(a);
        a.setContentView(stars);
        int star = stars.emptyStar.getWidth();
        stars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, star * 4.5f, 1, 0));
        assertEquals(5f, stars.getRating(), 0f);
        stars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, star * 2.5f, 1, 0));
        assertEquals(3f, stars.getRating(), 0f);
    }

    /** Consults on BaseActivity: the chosen theme and up arrow; logged out, sending asks for login first. */
    @Test
    public void baseScreenThemeAndLoginCheck() {
        PrefUtils.setThemeIndex(app(), ThemeUtils.THEME_PINK);
        Activity a = AppHost.launch(intent(ShopConsultActivity.class).putExtra("goodsId", 2).putExtra("cityId", 1));
        TypedValue primary = new TypedValue();
        assertTrue(a.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
        assertEquals(a.getResources().getColor(R.color.css_color), primary.data);
        assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        String question = "有现货吗" + System.nanoTime();
        EditText content = a.findViewById(R.id.content);
        content.setText(question);
        a.findViewById(R.id.submitBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server().store().json("a_consults").toString().contains(question));

        ApiClient.registerByEmail("views" + System.nanoTime() + "@example.com", "abc12345", new ApiCallback() { });
        AppHost.settle(a);
        assertTrue(PrefUtils.isLoggedIn(app()));
        a.findViewById(R.id.submitBtn).performClick();
        AppHost.settle(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(server().store().json("a_consults").toString().contains(question));
        assertEquals("", content.getText().toString());
    }
}
