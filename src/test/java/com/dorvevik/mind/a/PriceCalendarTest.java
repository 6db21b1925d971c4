package com.dorvevik.mind.a;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.PriceCalendarActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.CakeResponse;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A cake's price calendar (价格日历), opened by name with the cake and its stock by size. */
public class PriceCalendarTest extends AppTest {

    @Test
    public void theMonthsComeFromTheAnswerAndASizeIsChosen() {
        CakeResponse cake = new Gson().fromJson("{goods: {name: '水果生日蛋糕', imageUrls: ['" + server().baseUrl()
                + "static/a/g4.png']}, specInfo: {specGroups: [{id: 1, name: '尺寸', options: [{id: '1', name: '6寸',"
                + " selected: true}, {id: '2', name: '8寸'}]}], units: {'1:1': {unitId: '40', price: 168,"
                + " originalPrice: 198}, '1:2': {unitId: '41', price: 228, originalPrice: 258}}}}", CakeResponse.class);
        HashMap<String, Integer> stock = new HashMap<>();
        stock.put("1:1", 5);
        stock.put("1:2", 5);
        List<String> units = asked("a/v1/goods/price_calendar", "unit_id");
        Activity calendar = AppHost.launch(intent(PriceCalendarActivity.class).putExtra("goodsId", 4)
                .putExtra("cityId", 110100).putExtra("unitId", "40").putExtra("consol", stock).putExtra("cakeResp", cake));
        View months = calendar.findViewById(R.id.pricecal_calendarview);
        String shown = AppHost.texts(months);
        assertTrue(shown, shown.contains("2030年1月") && shown.contains("2030年2月") && shown.contains("14\n￥188")
                && shown.contains("31\n￥168"));

        View day = CartTest.byText(months, "14\n￥188");
        GridView february = (GridView) day.getParent();
        february.performItemClick(day, february.getPositionForView(day), 0);
        assertEquals("￥188", ((TextView) calendar.findViewById(R.id.pricecal_paytip2)).getText().toString());

        CartTest.byText(calendar.findViewById(R.id.calendar_model_list_container), "8寸").performClick();
        AppHost.settle(calendar);
        assertEquals("[40, 41]", units.toString());
        assertEquals("已选 8寸", ((TextView) calendar.findViewById(R.id.pricecal_timeinfo)).getText().toString());
        calendar.findViewById(R.id.pricecal_product_overview_count_plusbtn).performClick();
        calendar.findViewById(R.id.pricecal_product_overview_count_plusbtn).performClick();
        calendar.findViewById(R.id.pricecal_product_overview_count_minusbtn).performClick();
        assertEquals("2", ((TextView) calendar.findViewById(R.id.pricecal_product_overview_countval)).getText().toString());
    }

    @Test
    public void withTwoSpecGroupsTheOptionsArePickedOneAtATimeAndTheAmountThenChanges() {
        CakeResponse cake = new Gson().fromJson("{goods: {name: '水果生日蛋糕', imageUrls: ['" + server().baseUrl()
                + "static/a/g4.png']}, specInfo: {specGroups: [{id: 1, name: '尺寸', options: [{id: '1', name: '6寸'},"
                + " {id: '2', name: '8寸'}]}, {id: 2, name: '口味', options: [{id: '3', name: '芒果'}]}], units:"
                + " {'1:1;2:3': {unitId: '40', price: 168}, '1:2;2:3': {unitId: '41', price: 228}}}}", CakeResponse.class);
        HashMap<String, Integer> stock = new HashMap<>();
        stock.put("1:2;2:3", 5);
        Activity calendar = AppHost.launch(intent(PriceCalendarActivity.class).putExtra("goodsId", 4)
                .putExtra("cityId", 110100).putExtra("unitId", "40").putExtra("consol", stock).putExtra("cakeResp", cake));
        View specs = calendar.findViewById(R.id.calendar_model_list_container);
        CartTest.byText(specs, "8寸").performClick();
        AppHost.settle(calendar);
        CartTest.byText(specs, "芒果").performClick();
        AppHost.settle(calendar);
        calendar.findViewById(R.id.pricecal_product_overview_count_plusbtn).performClick();
        assertEquals("2", ((TextView) calendar.findViewById(R.id.pricecal_product_overview_countval)).getText().toString());
    }
}
