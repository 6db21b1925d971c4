package com.dorvevik.mind.Ui.Sign;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily check-in, the points shop and the points detail. */
public class SignTest extends AppTest {

    private static int points(String phone) {
        return server().store().userByPhone(phone).get("point").getAsInt();
    }

    private static String rows(ListAdapter adapter, ListView parent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(AppHost.texts(adapter.getView(i, null, parent)));
        }
        return sb.toString();
    }

    @Test
    public void aCheckInRaisesThePointsAndASecondOneTheSameDayIsRefused() {
        LoggedIn.login("13800000231");
        Activity sign = AppHost.launch(intent(SignActivity.class));
        // the calendar lays out the month, its last day in the last cell
        android.widget.GridView calendar = sign.findViewById(R.id.gv);
        int cells = calendar.getAdapter().getCount();
        assertEquals(java.time.LocalDate.now().lengthOfMonth() + "",
                AppHost.texts(calendar.getAdapter().getView(cells - 1, null, calendar)).trim());
        sign.findViewById(R.id.checkin_btn).performClick();
        AppHost.settle(sign);
        int after = points("13800000231");
        assertTrue(after > 0);
        sign.findViewById(R.id.checkin_btn).performClick();
        AppHost.settle(sign);
        assertEquals(after, points("13800000231"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("已经签到"));
    }

    @Test
    public void goodsOfThePointsShopAreOrderedWithPointsAndTheDetailListsBoth() {
        long uid = LoggedIn.login("13800000232");
        server().store().grantPoints("13800000232", 150, "活动赠送");
        Activity sign = AppHost.launch(intent(SignActivity.class));
        sign.findViewById(R.id.go_shopping).performClick();
        Activity shop = AppHost.launch(shadowOf(sign).getNextStartedActivity());
        android.widget.GridView grid = shop.findViewById(R.id.grid);
        assertTrue(AppHost.texts(grid.getAdapter().getView(0, null, grid)).contains("5元无门槛红包"));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.exchange).performClick();
        PopupWindow confirm = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        LoggedIn.click(confirm.getContentView(), "立即兑换");
        AppHost.settle(shop);
        assertEquals(1, server().store().json("point_orders", uid).size());
        assertEquals(50, points("13800000232"));

        Activity detail = AppHost.launch(intent(PointDetailedActivity.class));
        List<String> tabs = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof PointDetailFragment) {
                ListView list = f.getView().findViewById(R.id.list);
                tabs.add(rows(list.getAdapter(), list));
            }
        }
        assertTrue(tabs.toString(), tabs.get(0).contains("活动赠送") && tabs.get(1).contains("5元无门槛红包"));
        assertTrue(tabs.toString(), tabs.get(0).contains("+150") && tabs.get(1).contains("-100") && !tabs.get(1).contains("--"));
    }
}
