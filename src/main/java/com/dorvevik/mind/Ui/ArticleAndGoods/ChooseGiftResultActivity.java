/*
 * Shows a paginated grid of gift results and lets the user narrow them with four filter tabs:
 * identity, personality, occasion and budget. initData reads the starting filters from the Intent,
 * fills the tab labels and posts an auto-refresh. Each filter change writes the shared fields
 * shen_fen, ge_xin, ext_info or price_start/price_end, then calls queryData, which restarts
 * paging. The pull-to-refresh handler and the load-more listener both call getChooseGiftResult,
 * which builds the request from those fields, appends each page to list and hands the whole list
 * to GoodsAdapter.
 */
package com.dorvevik.mind.Ui.ArticleAndGoods;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.Api.model.ChooseGiftResult;
import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.adapter.GoodsAdapter;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.widget.ChooseGiftResultBudgetLayout;
import com.dorvevik.mind.widget.ChooseGiftResultLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGiftResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    ImageButton backBtn; // 标题的返回按钮
    /**
     * The tv_chara labels also hold state: onClick uses tv_chara1's text to find the personality
     * options for the current identity, and each label's text marks the selected row when a panel
     * opens.
     */
    RelativeLayout rl_chara1, rl_chara2, rl_chara3, rl_chara4;
    TextView tv_chara1, tv_chara2, tv_chara3, tv_chara4;

    ChooseGiftResultLayout chooseGiftResultLayout;
    ChooseGiftResultBudgetLayout chooseGiftResultBudgetLayout;
    GridViewWithHeaderAndFooter gridview;
    GoodsAdapter productAdapter;
    PtrClassicFrameLayout ptrClassicFrameLayout;

    /**
     * Read from the Intent only to validate the launch; -1 means the extra was absent.
     */
    int pos;
    ChooseGiftItems chooseGiftItems;
    /**
     * The next page to request, starting at 1. handleResult advances it after each response that
     * reports a non-zero total.
     */
    int page = 1;
    /**
     * Holds every loaded page in order. The same list is passed to the adapter on each setGoods,
     * and it is cleared on refresh or when a filter changes.
     */
    List<GoodsModel> list = new ArrayList<>();

    /**
     * ext_info is a JSON array string of objects with "type_code" and "value" keys. changeExtInfo
     * keeps one "chang_he" entry in it for the occasion tab.
     */
    String shen_fen, ge_xin, ext_info;
    /**
     * Sent only when both ends are non-empty; they stay null until the budget panel reports a
     * range.
     */
    String price_start, price_end;
    int pos1, pos2, pos3, pos4;
    /**
     * Records which tab opened a panel, from 1 to 4. Tabs 1 to 3 share chooseGiftResultLayout, so
     * its callbacks use this value to decide which filter a selection belongs to.
     */
    int currentClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_gift_result);
        // The order matters: listeners need the views found here, and initData must run last
        // because its posted autoRefresh relies on the refresh handler set in initListenter.
        initViews();
        initListenter();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            shen_fen = intent.getStringExtra("shen_fen");
            ge_xin = intent.getStringExtra("ge_xin");
            ext_info = intent.getStringExtra("ext_info");
            pos = intent.getIntExtra("pos", -1);
            String json = intent.getStringExtra("chooseGiftItems");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                chooseGiftItems = gson.fromJson(json, ChooseGiftItems.class);
            }

            // All four checks must pass. Otherwise the activity shows an error toast and finishes
            // without loading anything.
            if(pos != -1 && chooseGiftItems != null && !TextUtils.isEmpty(shen_fen) && !TextUtils.isEmpty(ge_xin)) {
                // Posting delays the refresh until the layout is attached. autoRefresh then fires
                // the handler's onRefreshBegin, which loads page 1.
                ptrClassicFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh(true);
                    }
                });
                setTopLayout();
            } else {
                showToast("参数错误");
                finish();
            }
        } else {
            showToast("参数错误");
            finish();
        }
    }

    private void initViews() {
        backBtn = (ImageButton) find(R.id.title_left_1);
        TextView title = (TextView) find(R.id.title_text);
        title.setText("选礼结果");
        title.setVisibility(View.VISIBLE);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.grid_refersh_layout_ptrClassicFrameLayout);
        // This keeps horizontal swipes from being taken as a pull-to-refresh.
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        gridview = (GridViewWithHeaderAndFooter) find(R.id.gridview);
        rl_chara1 = (RelativeLayout) find(R.id.rl_chara1);
        rl_chara2 = (RelativeLayout) find(R.id.rl_chara2);
        rl_chara3 = (RelativeLayout) find(R.id.rl_chara3);
        rl_chara4 = (RelativeLayout) find(R.id.rl_chara4);
        tv_chara1 = (TextView) find(R.id.tv_chara1);
        tv_chara2 = (TextView) find(R.id.tv_chara2);
        tv_chara3 = (TextView) find(R.id.tv_chara3);
        tv_chara4 = (TextView) find(R.id.tv_chara4);
        chooseGiftResultLayout = (ChooseGiftResultLayout) find(R.id.chooseGiftResultLayout);
        chooseGiftResultBudgetLayout = (ChooseGiftResultBudgetLayout) find(R.id.chooseGiftResultBudgetLayout);

        LayoutInflater.from(this).inflate(R.layout.header_list, null);

        productAdapter = new GoodsAdapter(this);
        gridview.setAdapter(productAdapter);
    }

    private void initListenter() {
        // The activity is the click listener for the back button and all four tabs; onClick
        // dispatches them by view id.
        setViewsClickListeners(this, backBtn, rl_chara1, rl_chara2, rl_chara3, rl_chara4);

        // A single listener serves tabs 1 to 3 and branches on currentClick. Tab 4 uses its own
        // budget layout, so it never reaches this callback.
        chooseGiftResultLayout.setOnItemClickLinstener(new ChooseGiftResultLayout.OnChooseGiftItemSelectListener() {
            @Override
            public void onSelect(String name, String value) {
                if (currentClick == 1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("tab1name", name);
                    MobclickAgent.onEvent(ChooseGiftResultActivity.this, "selectgift_resulttab1_click", map);
                    tv_chara1.setText(name);
                    // A new shen_fen resets ge_xin to the first entry listed under it, because the
                    // old one may not belong there. If that list is empty, only the label falls
                    // back to "个性" and ge_xin is cleared. If no name matches, ge_xin
                    // is left untouched.
                    for (ChooseGiftItems.ShenFen shenFen : chooseGiftItems.getShen_fen_to_ge_xin()) {
                        if (name.equals(shenFen.getName())) {
                            List<ChooseGiftItems.GeXin> geXinList = shenFen.getGe_xin();
                            if (geXinList != null && geXinList.size() > 0) {
                                String ge_xin_name = geXinList.get(0).getName();
                                tv_chara2.setText(ge_xin_name);
                                ge_xin = ge_xin_name;
                            } else {
                                tv_chara2.setText("个性");
                                ge_xin = "";
                            }
                            break;
                        }
                    }

                    // shen_fen is updated only after the loop, so the label and ge_xin reset above
                    // already match the new identity before the query starts.
                    shen_fen = name;
                    queryData();
                } else if (currentClick == 2) {
                    Map<String, String> map = new HashMap<>();
                    map.put("tab2name", name);
                    MobclickAgent.onEvent(ChooseGiftResultActivity.this, "selectgift_resulttab2_click", map);
                    tv_chara2.setText(name);
                    ge_xin = name;
                    queryData();
                } else if (currentClick == 3) {
                    Map<String, String> map = new HashMap<>();
                    map.put("tab3name", name);
                    MobclickAgent.onEvent(ChooseGiftResultActivity.this, "selectgift_resulttab3_click", map);
                    tv_chara3.setText(name);
                    // The label shows the option's name, but ext_info stores its value code.
                    changeExtInfo(value);
                    queryData();
                }
            }

            @Override
            public void onDismiss() {
                if (currentClick == 1) {
                    setTextViewDrawable(false, tv_chara1);
                } else if (currentClick == 2) {
                    setTextViewDrawable(false, tv_chara2);
                } else if (currentClick == 3) {
                    setTextViewDrawable(false, tv_chara3);
                }
            }
        });

        chooseGiftResultBudgetLayout.setCallBack(new ChooseGiftResultBudgetLayout.OnBudgetRangeSelectListener() {
            @Override
            public void onRangeSelect(String priceStart, String priceEnd) {
                Map<String, String> map = new HashMap<>();
                // For example, a range from "100" to "200" is logged as "100--200".
                map.put("tab4range", priceStart + "--" + priceEnd);
                MobclickAgent.onEvent(ChooseGiftResultActivity.this, "selectgift_resulttab4_click", map);
                price_start = priceStart;
                price_end = priceEnd;

                queryData();
            }

            @Override
            public void onDismiss() {
                setTextViewDrawable(false, tv_chara4);
            }
        });

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from page 1.
                getChooseGiftResult(true);
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Loads whatever page handleResult last advanced to, so the next request continues
                // after the rows already shown.
                getChooseGiftResult(false);
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions at or beyond the adapter's count are ignored, which covers
                // header and footer rows of the grid.
                if (position < productAdapter.getCount()) {
                    GoodsModel model = productAdapter.getGoods(position);
                    Map<String, String> map = new HashMap<>();
                    map.put("goods_id", model.getGoodsId() + "");
                    MobclickAgent.onEvent(ChooseGiftResultActivity.this, "selectgift_giftlist_click", map);
                    Intent intent = new Intent(ChooseGiftResultActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", model.getGoodsId());
                    startAnimatedActivity(intent);
                }
            }
        });
    }

    /**
     * When flag is true, the label gets the pressed arrow to show its panel is open; when false,
     * it gets the default arrow.
     */
    private void setTextViewDrawable(boolean flag, TextView view) {
        Drawable drawableDefault = ContextCompat.getDrawable(this, R.mipmap.choosegift_arrow_down_default);
        Drawable drawablePressed = ContextCompat.getDrawable(this, R.mipmap.choosegift_arrow_down_pressed);
        if (flag) {
            view.setCompoundDrawablesWithIntrinsicBounds( null, null, drawablePressed, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null,  drawableDefault, null);
        }
    }

    /**
     * Resets the given labels to the default arrow, so only the active tab can show the pressed
     * one.
     */
    private void setTextViewsDrawable(TextView... views) {
        Drawable drawableDefault = ContextCompat.getDrawable(this, R.mipmap.choosegift_arrow_down_default);
        for (TextView v : views) {
            v.setCompoundDrawablesWithIntrinsicBounds( null, null, drawableDefault, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs 1 to 3 toggle the shared panel. If it is hidden, they load that tab's options, mark
        // the current label as selected and show it; if it is visible, they hide it. So when tab
        // 1's panel is open, tapping tab 2 closes the panel rather than switching it.
        switch (v.getId()) {
            case R.id.title_left_1:
                onBackPressed();
                break;
            case R.id.rl_chara1:
                currentClick = 1;
                // 先隐藏另一个布局
                if (chooseGiftResultBudgetLayout.getVisibility() == View.VISIBLE) {
                    chooseGiftResultBudgetLayout.setVisibility(View.GONE);
                }
                if (chooseGiftResultLayout.getVisibility() == View.GONE) {
                    chooseGiftResultLayout.setShenFenData(chooseGiftItems.getShen_fen_to_ge_xin());
                    chooseGiftResultLayout.setSelectedName(tv_chara1.getText().toString());
                    chooseGiftResultLayout.setVisibility(View.VISIBLE);
                    setTextViewDrawable(true, tv_chara1);
                } else {
                    chooseGiftResultLayout.setVisibility(View.GONE);
                    setTextViewDrawable(false, tv_chara1);
                }
                setTextViewsDrawable(tv_chara2, tv_chara3, tv_chara4);
                break;
            case R.id.rl_chara2:
                currentClick = 2;
                // 先隐藏另一个布局
                if (chooseGiftResultBudgetLayout.getVisibility() == View.VISIBLE) {
                    chooseGiftResultBudgetLayout.setVisibility(View.GONE);
                }
                if (chooseGiftResultLayout.getVisibility() == View.GONE) {
                    // The personality options depend on the identity currently shown in tv_chara1.
                    // If no identity matches, setGeXinData is skipped and the panel keeps the data
                    // it last had.
                    for (ChooseGiftItems.ShenFen shenFen : chooseGiftItems.getShen_fen_to_ge_xin()) {
                        if (tv_chara1.getText().toString().equals(shenFen.getName())) {
                            List<ChooseGiftItems.GeXin> geXins = shenFen.getGe_xin();
                            chooseGiftResultLayout.setGeXinData(geXins);
                            break;
                        }
                    }
                    chooseGiftResultLayout.setSelectedName(tv_chara2.getText().toString());
                    chooseGiftResultLayout.setVisibility(View.VISIBLE);
                    setTextViewDrawable(true, tv_chara2);
                } else {
                    chooseGiftResultLayout.setVisibility(View.GONE);
                    setTextViewDrawable(false, tv_chara2);
                }
                setTextViewsDrawable(tv_chara1, tv_chara3, tv_chara4);
                break;
            case R.id.rl_chara3:
                currentClick = 3;
                // 先隐藏另一个布局
                if (chooseGiftResultBudgetLayout.getVisibility() == View.VISIBLE) {
                    chooseGiftResultBudgetLayout.setVisibility(View.GONE);
                }
                if (chooseGiftResultLayout.getVisibility() == View.GONE) {
                    chooseGiftResultLayout.setChangHeData(chooseGiftItems.getBu_chong());
                    chooseGiftResultLayout.setSelectedName(tv_chara3.getText().toString());
                    chooseGiftResultLayout.setVisibility(View.VISIBLE);
                    setTextViewDrawable(true, tv_chara3);
                } else {
                    chooseGiftResultLayout.setVisibility(View.GONE);
                    setTextViewDrawable(false, tv_chara3);
                }
                setTextViewsDrawable(tv_chara2, tv_chara1, tv_chara4);
                break;
            case R.id.rl_chara4:
                // The budget tab has its own panel and loads no option data here; it only toggles
                // visibility and the arrows.
                currentClick = 4;
                // 先隐藏另一个布局
                if (chooseGiftResultLayout.getVisibility() == View.VISIBLE) {
                    chooseGiftResultLayout.setVisibility(View.GONE);
                }
                if (chooseGiftResultBudgetLayout.getVisibility() == View.GONE) {
                    chooseGiftResultBudgetLayout.setVisibility(View.VISIBLE);
                    setTextViewDrawable(true, tv_chara4);
                } else {
                    chooseGiftResultBudgetLayout.setVisibility(View.GONE);
                    setTextViewDrawable(false, tv_chara4);
                }
                setTextViewsDrawable(tv_chara2, tv_chara1, tv_chara3);
                break;
        }
    }

    /**
     * Sets the occasion code inside ext_info. For example, [{"type_code":"x","value":"1"}] with
     * value "2" becomes [{"type_code":"x","value":"1"},{"type_code":"chang_he","value":"2"}]. An
     * existing chang_he entry instead has its "value" replaced. ext_info is reassigned only at the
     * end of each branch, so a JSONException leaves it unchanged.
     */
    private void changeExtInfo(String value) {
        try {
            boolean changhe_flag = false;
            if (!TextUtils.isEmpty(ext_info)) {
                JSONArray jsonArray = new JSONArray(ext_info);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every entry whose type_code is chang_he is updated, not just the first one.
                    if ("chang_he".equals(jsonObject.optString("type_code"))) {
                        changhe_flag = true;
                        jsonObject.remove(value);
                        jsonObject.put("value", value);
                    }
                }
                if (!changhe_flag) {
                    JSONObject jsb = new JSONObject();
                    jsb.put("type_code", "chang_he");
                    jsb.put("value", value);
                    jsonArray.put(jsb);
                }
                ext_info = jsonArray.toString();
            } else {
                // When there is no earlier ext_info, the result is a one-entry array holding only
                // the occasion.
                JSONArray array = new JSONArray();
                JSONObject jsons = new JSONObject();
                jsons.put("type_code", "chang_he");
                jsons.put("value", value);
                array.put(jsons);
                ext_info = array.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the tab labels from the launch parameters. The occasion label is found by matching the
     * chang_he value in ext_info against the value of each getChang_he() item.
     */
    private void setTopLayout() {
        tv_chara1.setText(shen_fen);
        tv_chara2.setText(ge_xin);
        try {
            if (!TextUtils.isEmpty(ext_info)) {
                JSONArray jsonArray = new JSONArray(ext_info);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if ("chang_he".equals(jsonObject.optString("type_code"))) {
                        String key = jsonObject.optString("value");
                        for (ChooseGiftItems.Items item : chooseGiftItems.getBu_chong().getChang_he()) {
                            // The loop does not break, so if several items share the value, the
                            // last match sets the label. If none match, tv_chara3 keeps its layout
                            // text.
                            if (key.equals(item.getValue())) {
                                tv_chara3.setText(item.getName());
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The old results are cleared at once, so they don't stay on screen under new filters. The
     * posted autoRefresh then runs getChooseGiftResult(true).
     */
    private void queryData() {
        // 刷新
        page = 1;
        list.clear();
        productAdapter.notifyDataSetChanged();
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        });
    }

    /**
     * Builds the query from the shared filter fields plus page, so any filter changed before this
     * call is included.
     */
    private void getChooseGiftResult(final boolean refresh) {
        if (mindApplication == null) return;
        if (refresh) {
            page = 1;
        }
        Map<String, String> map = new HashMap<>();
        // The token is sent only when a user is logged in; otherwise the request goes out without
        // it.
        if (isLogin())
            map.put("token", dbUser.getToken());

        map.put("shen_fen", shen_fen);
        map.put("ge_xin", ge_xin);
        if (!TextUtils.isEmpty(ext_info))
            map.put("ext_info", ext_info);
        if (!TextUtils.isEmpty(price_start) && !TextUtils.isEmpty(price_end)) {
            map.put("price_start", price_start);
            map.put("price_end", price_end);
        }
        map.put("page", page + "");
        // The page size is fixed at 10, and handleResult compares each page's row count with this
        // number to decide whether more pages may exist.
        map.put("size", "10");

        mindApplication.apiClient.getChooseGiftResult(this, map, new ApiCallbackListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((ChooseGiftResult) o);
            }

            @Override
            public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                // On failure the spinner stops and page is not advanced, so the next pull or
                // load-more asks for the same page again.
                if (ptrClassicFrameLayout.isRefreshing()) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                showToast(error.getMsg());
            }

            public void handleResult(ChooseGiftResult result) {
                if (ptrClassicFrameLayout.isRefreshing()) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                if (result != null) {
                    // On a refresh, earlier rows are dropped only when this response arrives and
                    // only if the adapter has any. queryData has usually cleared them already.
                    if (refresh && productAdapter.getCount() > 0) {
                        list.clear();
                        productAdapter.notifyDataSetChanged();
                    }
                    // Load-more is switched on or off only on the first page, according to whether
                    // the server reports any results at all.
                    if (page == 1 && result.getTotal() > 0) {
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    } else if (page == 1 && result.getTotal() == 0) {
                        ptrClassicFrameLayout.setLoadMoreEnable(false);
                    }

                    // page advances only when total is above zero. A full page of 10 leaves
                    // load-more open. With total 25, pages 1 and 2 return 10 rows each and page 3
                    // returns 5, which ends loading. With total 20, a third request still goes out
                    // and its short or empty page ends it.
                    if (result.getTotal() > 0) {
                        page++;
                        if (result.getList().size() < 10) {
                            ptrClassicFrameLayout.loadMoreComplete(false);
                        } else {
                            ptrClassicFrameLayout.loadMoreComplete(true);
                        }
                        for (RelationGoods relationGoods : result.getList()) {
                            list.add(relationGoods.toGoodsModel());
                        }
                        // The adapter always receives the full accumulated list, not just this
                        // page.
                        productAdapter.setGoods(list);
                    } else {
                        // A zero total, like a null result below, ends load-more if it is enabled,
                        // so the footer stops asking for more.
                        if (ptrClassicFrameLayout.isLoadMoreEnable()) {
                            ptrClassicFrameLayout.loadMoreComplete(false);
                        }
                    }
                } else {
                    if (ptrClassicFrameLayout.isLoadMoreEnable()) {
                        ptrClassicFrameLayout.loadMoreComplete(false);
                    }
                }
            }
        });
    }

    /**
     * The title back button also goes through here. The first press closes any open panel and
     * resets all four arrows; only when both panels are hidden does the activity finish with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (chooseGiftResultLayout.getVisibility() == View.VISIBLE ||
                chooseGiftResultBudgetLayout.getVisibility() == View.VISIBLE) {
            chooseGiftResultLayout.setVisibility(View.GONE);
            chooseGiftResultBudgetLayout.setVisibility(View.GONE);
            setTextViewsDrawable(tv_chara1, tv_chara2, tv_chara3, tv_chara4);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
