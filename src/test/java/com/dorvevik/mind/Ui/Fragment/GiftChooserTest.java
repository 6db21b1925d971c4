package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.Ui.Adviser.OnLineAdviserActivity;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.Ui.ArticleAndGoods.ChooseGiftResultActivity;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.Notice.NoticeActivity;
import com.dorvevik.mind.Ui.PassPort.Accounts;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift chooser, the services tab and the online adviser. */
public class GiftChooserTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void receiverFiltersShowTheGoodsTheServerPicksForThem() {
        guideDone();
        Activity main = AppHost.launch(intent(MainActivity.class).putExtra("from", "referfra"));
        ChooseGiftFragment chooser = chooser(main);
        AdapterView<?> receivers = ReflectionHelpers.getField(chooser, "gridView");
        int first = firstReceiver(receivers);
        assertTrue(onScreen(receivers.getChildAt(first - receivers.getFirstVisiblePosition())));
        receivers.performItemClick(null, first, first);         // 恋人, its first personality (浪漫) preselected
        ((ViewGroup) ReflectionHelpers.getField(chooser, "sexLayout")).getChildAt(1).performClick();
        ((ViewGroup) ReflectionHelpers.getField(chooser, "otherLayout")).getChildAt(1).performClick();   // 纪念日
        main.findViewById(R.id.rl_confim).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseGiftResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("恋人", next.getStringExtra("shen_fen"));
        Activity result = AppHost.launch(next);
        String shown = AppHost.describe(result);
        assertTrue(shown, shown.contains("永生玫瑰礼盒") && shown.contains("¥299"));   // tagged for lovers, at its price
        assertFalse(shown, shown.contains("羊绒围巾"));              // for parents only
        assertFalse(shown, shown.contains("定制星空灯"));            // for lovers, but for birthdays only
        result.findViewById(R.id.rl_chara4).performClick();
        LoggedIn.click(result.findViewById(R.id.chooseGiftResultBudgetLayout), "1000元以上");
        AppHost.settle(result);
        String budget = AppHost.describe(result);
        assertFalse(budget, budget.contains("永生玫瑰礼盒"));
        java.util.regex.Matcher price = java.util.regex.Pattern.compile("¥(\\d+)").matcher(budget);
        while (price.find()) assertTrue(budget, Integer.parseInt(price.group(1)) >= 1000);
        result.findViewById(R.id.rl_chara4).performClick();                  // an own budget, "150 -"
        View panel = result.findViewById(R.id.chooseGiftResultBudgetLayout);
        ((EditText) ReflectionHelpers.getField(panel, "startEdit")).setText("150");
        LoggedIn.click(panel, "确定");
        AppHost.settle(result);
        String own = AppHost.describe(result);
        assertTrue(own, own.contains("永生玫瑰礼盒") && own.contains("¥299"));
        assertFalse(own, own.contains("手工巧克力礼盒"));                  // ¥128
    }

    /** Where the device writes decimals with a comma, the goods picked still show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theGoodsPickedShowWhereDecimalsAreWrittenWithAComma() {
        guideDone();
        Activity main = AppHost.launch(intent(MainActivity.class).putExtra("from", "referfra"));
        ChooseGiftFragment chooser = chooser(main);
        AdapterView<?> receivers = ReflectionHelpers.getField(chooser, "gridView");
        int first = firstReceiver(receivers);
        receivers.performItemClick(null, first, first);         // 恋人
        main.findViewById(R.id.rl_confim).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            String shown = AppHost.describe(AppHost.launch(next));
            assertTrue(shown, shown.contains("永生玫瑰礼盒"));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSecondOccasionReplacesTheFirst() {
        guideDone();
        Activity main = AppHost.launch(intent(MainActivity.class).putExtra("from", "referfra"));
        ChooseGiftFragment chooser = chooser(main);
        AdapterView<?> receivers = ReflectionHelpers.getField(chooser, "gridView");
        int first = firstReceiver(receivers);
        receivers.performItemClick(null, first, first);
        ViewGroup occasions = ReflectionHelpers.getField(chooser, "otherLayout");
        occasions.getChildAt(0).performClick();                 // 生日
        occasions.getChildAt(1).performClick();                 // then 纪念日
        main.findViewById(R.id.rl_confim).performClick();
        String ext = shadowOf(main).getNextStartedActivity().getStringExtra("ext_info");
        assertTrue(ext, ext.contains("anniversary") && !ext.contains("birthday"));
    }

    @Test
    public void theServicesTabOpensItsEntriesAndTheAdviser() {
        Accounts.freshDatabase();
        shadowOf(Accounts.loginBySms(Accounts.newPhone())).clearNextStartedActivities();
        FragmentActivity main = (FragmentActivity) AppHost.launch(intent(MainActivity.class));
        LoggedIn.click(main.getWindow().getDecorView(), "服务");
        AppHost.settle(main);
        main.findViewById(R.id.rl_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_adviser).performClick();
        Intent adviser = shadowOf(main).getNextStartedActivity();
        assertEquals(OnLineAdviserActivity.class.getName(), adviser.getComponent().getClassName());
        Activity screen = AppHost.launch(adviser);
        assertTrue(AppHost.describe(screen).contains("闺蜜"));
        screen.findViewById(R.id.rl_confim).performClick();      // the chat stand-in is unavailable: nothing opens
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The chooser on the main screen's gift tab. */
    private static ChooseGiftFragment chooser(Activity main) {
        ChooseGiftFragment chooser = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseGiftFragment) chooser = (ChooseGiftFragment) f;
        }
        return chooser;
    }

    /** The first receiver's position in the chooser's grid (after the grid's header cells). */
    private static int firstReceiver(AdapterView<?> receivers) {
        int first = 0;
        while (!(receivers.getItemAtPosition(first) instanceof ChooseGiftItems.ShenFen)) first++;
        return first;
    }
}
