package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.MyFavouriteActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Favourites. */
public class FavouritesTest extends AppTest {

    /** Signs in with a phone (the screen asks for one) in a chosen city, with two favourite goods. */
    private static long user(String phone) {
        long uid = OrderTest.loginByPhone(phone);
        City city = new City();
        city.setId(110100);
        city.setName("北京");
        PrefUtils.saveCity(app(), city);
        for (int itemId : new int[]{1, 2}) {
            JsonObject f = new JsonObject();
            f.addProperty("itemId", itemId);
            f.addProperty("type", "goods");
            AHandlers.insert(server().store(), "a_favourites", uid, f);
        }
        return uid;
    }

    /** The list view of the page's fragment. */
    private static View list(Activity fav, int page) {
        Fragment fragment = ((FragmentActivity) fav).getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.listview_product_list);
    }

    /** The goods rows as the grid draws them (the grid's headers and footer left out). */
    private static List<View> goodsRows(Activity fav) {
        RecyclerView grid = (RecyclerView) list(fav, 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder.itemView instanceof FrameLayout && AppHost.texts(holder.itemView).contains("¥")) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /** Enters edit mode, taps the row, deletes the selection and confirms. */
    private static void deleteRow(Activity fav, View row) {
        fav.findViewById(R.id.lyt_edit).performClick();
        row.performClick();
        fav.findViewById(R.id.lyt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(fav);
    }

    @Test
    public void favouriteGoodsListAndOneRemovedLeavesTheOther() {
        long uid = user("13900000171");
        Activity fav = AppHost.launch(intent(MyFavouriteActivity.class));
        List<View> rows = goodsRows(fav);
        assertEquals(2, rows.size());
        assertTrue(AppHost.texts(rows.get(0)).contains("永生花礼盒"));
        assertTrue(AppHost.texts(rows.get(1)).contains("手工巧克力"));

        deleteRow(fav, rows.get(0));
        JsonArray left = server().store().json("a_favourites", uid);
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getAsJsonObject().get("itemId").getAsInt());
        rows = goodsRows(fav);
        assertEquals(1, rows.size());
        assertTrue(AppHost.texts(rows.get(0)).contains("手工巧克力"));
    }

    @Test
    public void aFavouriteTappedOpensItsDetailMarkedAsAFavourite() {
        user("13900000174");
        Activity fav = AppHost.launch(intent(MyFavouriteActivity.class));
        goodsRows(fav).get(1).performClick();
        Activity detail = AppHost.launch(org.robolectric.Shadows.shadowOf(fav).getNextStartedActivityForResult().intent);
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("手工巧克力") && shown.contains("立即购买") && !shown.contains("此商品不在您所在的城市"));
        assertTrue(detail.findViewById(2131559012).isSelected());
    }

    @Test
    public void aSearchWordListsOnlyTheFavouritesNamedByIt() {
        user("13900000173");
        Activity fav = AppHost.launch(intent(MyFavouriteActivity.class));
        fav.findViewById(R.id.imgbtn_search).performClick();
        android.widget.EditText word = (android.widget.EditText) fav.findViewById(R.id.edit_search_word);
        word.setText("巧克力");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(fav);
        List<View> rows = goodsRows(fav);
        assertEquals(1, rows.size());
        assertTrue(AppHost.texts(rows.get(0)).contains("手工巧克力"));
    }

    @Test
    public void onTheSecondTabTheSavedCollectionsListAndOneIsRemoved() {
        long uid = user("13900000172");
        for (String title : new String[]{"母亲节礼物清单", "生日惊喜攻略"}) {
            JsonObject c = new JsonObject();
            c.addProperty("title", title);
            c.addProperty("url", "http://example.com/" + title.length());
            AHandlers.insert(server().store(), "a_shop_collections", uid, c);
        }
        Activity fav = AppHost.launch(intent(MyFavouriteActivity.class));
        ((ViewPager) fav.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView collections = (ListView) list(fav, 1);
        View first = collections.getAdapter().getView(collections.getHeaderViewsCount(), null, collections);
        View second = collections.getAdapter().getView(collections.getHeaderViewsCount() + 1, null, collections);
        assertTrue(AppHost.texts(first).contains("母亲节礼物清单"));
        assertTrue(AppHost.texts(second).contains("生日惊喜攻略"));

        deleteRow(fav, second);
        JsonArray left = server().store().json("a_shop_collections", uid);
        assertEquals(1, left.size());
        assertEquals("母亲节礼物清单", left.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(2, server().store().json("a_favourites", uid).size());
    }

    @Test
    public void aUserNotLoggedInIsAskedToLogIn() {
        Activity fav = AppHost.launch(intent(MyFavouriteActivity.class));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.lyt_login_prompt).getVisibility());
        fav.findViewById(R.id.btn_login).performClick();
        assertEquals(com.dorvevik.mind.LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(fav)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
