package com.dorvevik.mind.a;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SearchActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search goods. */
public class SearchTest extends AppTest {

    /** The rows that the result list shows. */
    private static String rows(Activity search) {
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.fragment_search_goods_lv);
        ListView rows = list.getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            sb.append(AppHost.texts(rows.getAdapter().getView(i, null, rows)));
        }
        return sb.toString();
    }

    @Test
    public void hotKeywordsShowAndASearchShowsTheGoodsTheServerMatched() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        String shown = AppHost.texts(search.findViewById(R.id.sh_2));
        assertTrue(shown, shown.contains("永生花") && shown.contains("蛋糕"));
        ((EditText) search.findViewById(R.id.text_2)).setText("巧克力");
        search.findViewById(R.id.btn_title_2).performClick();
        AppHost.settle(search);
        assertTrue(server().calls().toString(), server().calls().contains("POST a/v1/goods/search"));
        String result = rows(search);
        assertTrue(result, result.contains("手工巧克力"));
        assertFalse(result, result.contains("永生花礼盒"));
    }

    @Test
    public void threeSearchesLeaveOneResultList() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        for (String word : new String[]{"巧克力", "蛋糕", "永生花"}) {
            ((EditText) search.findViewById(R.id.text_2)).setText(word);
            search.findViewById(R.id.btn_title_2).performClick();
            AppHost.settle(search);
        }
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.search_container)).getChildCount());
        String result = rows(search);
        assertTrue(result, result.contains("永生花礼盒"));
        assertFalse(result, result.contains("手工巧克力"));
    }

    @Test
    public void anEmptyFieldSearchesTheHintedHotKeyword() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        assertEquals("永生花", ((EditText) search.findViewById(R.id.text_2)).getHint().toString());
        search.findViewById(R.id.btn_title_2).performClick();
        AppHost.settle(search);
        String result = rows(search);
        assertTrue(result, result.contains("永生花礼盒"));
        assertFalse(result, result.contains("手工巧克力"));
    }
}
