/*
 * Shows one category of goods in a grid, taking the category code from the "code" query parameter
 * of the href passed in the fragment arguments. Pages come from "v1/goods/list" in chunks of 20. A
 * pull from the top reloads from the start, and a pull from the bottom appends the page after
 * lastId. The request callback and the item click handler share goodsJsonArray, so grid positions
 * map straight to list entries. The inner popup changes the shared sort field and reloads from the
 * top, so the current sort travels with every later page request.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.GoodsItemAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.dorvevik.mind.widget.ViewPagerIndicator.LazyFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefectureFragmentViewPager extends LazyFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Only the "code" query parameter of this URL is used, read again on every request.
     */
    private String href;
    private SwipyRefreshLayout srp;
    private GridView gridView;
    /**
     * Gid of the last item in the most recent non-empty page, sent as last_id on bottom pulls. An
     * empty page leaves it unchanged, so repeated bottom pulls ask for the same cursor.
     */
    private int lastId = 0;
    /**
     * Backs the grid and the click handler. A fresh load replaces it and a load-more appends to
     * it.
     */
    private JSONArray goodsJsonArray = new JSONArray();
    private GoodsItemAdapter adapter;
    /**
     * Sent with every request; the popup sets "0" default, "1" newly, "2" hot or "3" price.
     */
    private String sort = "0";

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_prefecture);
        // The first request parses this value, so the fragment expects this argument to be set.
        href = getArguments().getString("PrefectureFragmentViewPager_href");

        srp = (SwipyRefreshLayout) findViewById(R.id.PrefectureFragmentViewPager_swipe_refresh);
        srp.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        srp.setOnRefreshListener(this);

        adapter = new GoodsItemAdapter(getActivity());
        gridView = (GridView)findViewById(R.id.gridView3);
        gridView.setAdapter(adapter);
        // The grid has no header, so the click position indexes goodsJsonArray directly. If the
        // entry lacks an int "Gid", the JSONException is only logged and no detail screen opens.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject;
                try {
                    jsonObject = goodsJsonArray.getJSONObject(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("goods_id", jsonObject.getInt("Gid"));
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(),GoodsDetailActivity.class);
                    startAnimatedActivity(intent,1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Stays visible until either request callback hides it.
        showProgressBar();
        // With isMore false the request sends last_id "0" whatever lastId holds.
        requestGoodsData(href,false);
    }

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * For example, after a page whose last item has Gid 57, a bottom pull sends last_id "57", size
     * "20" and the current sort, while a top pull sends last_id "0".
     */
    private void requestGoodsData(final String href, final Boolean isMore) {
        String code = Uri.parse(href).getQueryParameter("code");
        Map<String, String> obj = new HashMap<String,String>();
        obj.put("code", code);
        obj.put("last_id", isMore?String.valueOf(lastId):"0");
        obj.put("sort", sort);
        obj.put("size", String.valueOf(20));
        RequestManager.post(getActivity(), "v1/goods/list", false,
                        "v1/goods/list", obj, new RequestListener() {
                            @Override
                            public void requestSuccess(JSONObject json) {
                                // Success and error both stop the pull spinner and the progress
                                // bar, so neither is left running after any response.
                                srp.setRefreshing(false);
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                // Runs on every response, before the status is checked.
                                DBUtils.checkLoginStatus(getActivity(), json);
                                try {
                                    // Status is compared as the string "200"; any other value
                                    // shows the server's "msg".
                                    if (json.getString("status").equals(
                                            "200")) {
                                        JSONObject jsonObject = null;
                                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");

                                        if (isMore) {
                                            for (int i = 0; i < jsonArray.length(); ++i) {
                                                jsonObject = jsonArray.getJSONObject(i);
                                                goodsJsonArray.put(jsonObject);
                                            }
                                        } else {
                                            // The response array itself becomes the list, so later
                                            // load-more pages are appended to that same instance.
                                            goodsJsonArray = jsonArray;
                                        }


                                        // The cursor comes from the page just received, not from
                                        // the merged list.
                                        if (jsonArray.length() > 0) {
                                            jsonObject = jsonArray.getJSONObject(jsonArray
                                                    .length() - 1);
                                            lastId = jsonObject.getInt("Gid");
                                        }

                                        // The adapter always receives the whole accumulated list,
                                        // not just the new page.
                                        adapter.setData(goodsJsonArray);

                                        if (isMore) {
                                            // After an append, scrolls the grid 100 pixels over
                                            // 100 ms to reveal the new rows.
                                            gridView.smoothScrollBy(100, 100);
                                        }
                                    } else {
                                        showToast(json
                                                .getString("msg"));
                                    }
                                } catch (Exception ex) {
                                    // Any parse failure, such as missing "data" or "list", lands
                                    // here and falls back to the server's "msg". If that key is
                                    // missing too, the failure is only logged.
                                    ex.printStackTrace();
                                    try {
                                        showToast(json
                                                .getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void requestError(VolleyError e) {
                                srp.setRefreshing(false);
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                // Request failures show a message derived from the Volley error.
                                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
                            }
                        });
    }

    private void initGoods(JSONArray jsonArray) {
            adapter.setData(jsonArray);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP resets the cursor and reloads from the start; BOTTOM fetches the page after lastId;
        // any other direction is ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            lastId = 0;
            requestGoodsData(href, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            requestGoodsData(href, true);
        }
    }

    /**
     * Created on first use and then reused, so the highlighted choice and lastSelected persist
     * between showings.
     */
    private BarSortPopWindow mBarSortPopWindow;

    public void showSortPop(){
        if (mBarSortPopWindow == null) {
            mBarSortPopWindow = new BarSortPopWindow(getActivity());
        }
        // Anchored to gridView, so this must run after onCreateViewLazy has set the grid.
        mBarSortPopWindow.showAtLocation(gridView, Gravity.RIGHT, 0, 0);
    }

    /**
     * Full-screen popup whose inner panel holds four sort buttons. Choosing a new sort writes the
     * fragment's sort field and triggers a top reload. Choosing the current one only re-highlights
     * it and closes.
     */
    class BarSortPopWindow extends PopupWindow implements View.OnClickListener {

        private Context context;
        private View root;
        private LayoutInflater inflater;
        private Button sortByHot, sortByNewly, sortByDefault, sortByPrice, priceDivider;
        private View sortLinear;
        private Button lastSelected;

        public BarSortPopWindow(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.root = inflater.inflate(R.layout.popwindow_goods_sort, null);
            Tools.changeFont(context, (ViewGroup) root);
            this.setContentView(root);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable so the popup window receives key events, including back.
            this.setFocusable(true);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.setOutsideTouchable(true);
            // Lets the root view hold focus in touch mode so its key listener sees the back key.
            root.setFocusableInTouchMode(true);
            root.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mBarSortPopWindow != null && mBarSortPopWindow.isShowing()
                            && KeyEvent.KEYCODE_BACK == keyCode) {
                        mBarSortPopWindow.dismiss();
                    }
                    // Returns false, so the back event is not consumed here.
                    return false;
                }
            });

            sortLinear = root.findViewById(R.id.popup_sort_lin);

            sortByHot = (Button) root.findViewById(R.id.popup_sortby_hot);
            sortByNewly = (Button) root.findViewById(R.id.popup_sortby_newly);
            sortByDefault = (Button) root.findViewById(R.id.popup_sortby_default);
            sortByPrice = (Button) root.findViewById(R.id.popup_sortby_price);
            priceDivider = (Button) root.findViewById(R.id.popup_sortby_price_divider);
            // The price button and its divider are made visible here, whatever state the layout
            // gives them.
            sortByPrice.setVisibility(View.VISIBLE);
            priceDivider.setVisibility(View.VISIBLE);

            sortByHot.setOnClickListener(this);
            sortByNewly.setOnClickListener(this);
            sortByDefault.setOnClickListener(this);
            sortByPrice.setOnClickListener(this);

            // Starts on default, matching the initial sort "0", so tapping default first causes no
            // reload.
            lastSelected = sortByDefault;

            // Dismiss when a touch ends outside the sort panel
            root.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The panel's left and top are relative to its parent, while the event
                    // coordinates are relative to root. The check lines up when the panel is laid
                    // out directly in root.
                    int width = sortLinear.getWidth();
                    int height = sortLinear.getHeight();
                    int top = sortLinear.getTop();
                    int left = sortLinear.getLeft();
                    int x = (int) event.getX(), y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // For example, with the panel at left 600 and width 400, a touch released
                        // at x 300 dismisses the popup, and one at x 700 does not.
                        if (x < left || x > left + width || y < top
                                || y > top + height) {
                            dismiss();
                        }
                    }
                    // Every touch on root is consumed, so none reach the views behind the popup.
                    return true;
                }
            });
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // The panel animation replays on every show, not only the first.
            sortLinear.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_bigger));
        }

        @Override
        public void onClick(View v) {
            // Resets all four buttons to the unselected color, then highlights the tapped one
            // below.
            sortByHot.setTextColor(0xFF656565);
            sortByNewly.setTextColor(0xFF656565);
            sortByDefault.setTextColor(0xFF656565);
            sortByPrice.setTextColor(0xFF656565);
            switch (v.getId()){
                case R.id.popup_sortby_hot:
                    sortByHot.setTextColor(0xFFE13636);
                    if (lastSelected != sortByHot) {
                        lastSelected = sortByHot;
                        sort = "2";
                        // Resets lastId and requests page one with the new sort. The spinner is
                        // turned on by hand because this refresh did not come from a pull. The
                        // grid then jumps back to the first item.
                        onRefresh(SwipyRefreshLayoutDirection.TOP);
                        srp.setRefreshing(true);
                        gridView.setSelection(0);
                    }
                    break;
                case R.id.popup_sortby_newly:
                    sortByNewly.setTextColor(0xFFE13636);
                    if (lastSelected != sortByNewly) {
                        lastSelected = sortByNewly;
                        sort = "1";
                        onRefresh(SwipyRefreshLayoutDirection.TOP);
                        srp.setRefreshing(true);
                        gridView.setSelection(0);
                    }
                    break;
                case R.id.popup_sortby_price:
                    sortByPrice.setTextColor(0xFFE13636);
                    if (lastSelected != sortByPrice) {
                        lastSelected = sortByPrice;
                        sort = "3";
                        onRefresh(SwipyRefreshLayoutDirection.TOP);
                        srp.setRefreshing(true);
                        gridView.setSelection(0);
                    }
                    break;
                case R.id.popup_sortby_default:
                    sortByDefault.setTextColor(0xFFE13636);
                    if (lastSelected != sortByDefault) {
                        lastSelected = sortByDefault;
                        sort = "0";
                        onRefresh(SwipyRefreshLayoutDirection.TOP);
                        srp.setRefreshing(true);
                        gridView.setSelection(0);
                    }
                    break;
                default: break;
            }
            // Every click closes the popup, whether or not the sort changed.
            dismiss();
        }
    }
}
