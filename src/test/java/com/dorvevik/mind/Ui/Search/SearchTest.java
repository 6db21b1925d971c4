package com.dorvevik.mind.Ui.Search;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B19: hot words, a goods search and an article search, and the empty search refused. */
public class SearchTest extends AppTest {

    private static String texts(Activity a, int id) {
        return AppHost.texts(a.findViewById(id));
    }

    /** The texts of every row of the result list, as its adapter draws them. */
    private static String rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    public void hotWordsComeFromTheServerAndGoodsThenArticlesAreFound() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        assertTrue(texts(search, R.id.search_flowlayout).contains("永生花"));
        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("礼");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(search);
        String goods = rows(search, R.id.fragment_list_refersh_layout_listView);
        assertTrue(goods, goods.contains("永生玫瑰礼盒"));
        search.findViewById(R.id.search_cancel).performClick();
        AppHost.settle(search);
        String articles = rows(search, R.id.base_list_refersh_layout_listView);
        assertTrue(articles, articles.contains("送女友的十个走心礼物"));
        assertFalse(articles, articles.contains("永生玫瑰礼盒"));
    }

    @Test
    public void anEmptySearchIsRefused() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("  ");
        int asked = server().calls().size();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(search);
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server().calls().size());
    }

    @Test
    public void aSearchLinkListsTheGoodsOfItsWords() {
        com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity screen = (com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity)
                AppHost.launch(intent(com.dorvevik.mind.Ui.UserCenter.CustomerServiceActivity.class));
        screen.nativeActivity(screen, "http://wechat.shop.example/search_list?app=1&words=" + android.net.Uri.encode("礼"));
        Activity list = AppHost.launch(shadowOf(screen).getNextStartedActivity());
        android.widget.GridView grid = list.findViewById(R.id.base_grid_refersh_layout_gridView);
        StringBuilder goods = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            goods.append(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(goods.toString(), goods.toString().contains("永生玫瑰礼盒"));
    }
}
