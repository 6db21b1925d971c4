package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.ChangeDataActivity;
import com.dorvevik.mind.DaysBetweenActivity;
import com.dorvevik.mind.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A10: the date tools. */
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
}
