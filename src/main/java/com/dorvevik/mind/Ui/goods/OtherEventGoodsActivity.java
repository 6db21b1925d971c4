/*
 * Shows a grid of goods for the event named by the intent's event_id and goods_id. onCreate builds
 * the views, then the listeners, then reads the ids: a missing intent or a zero id shows a toast
 * and closes the screen, otherwise it posts an automatic refresh. The refresh handler of the
 * grid's pull layout, and the one of the empty view's layout, both call getOtherEventGoods, which
 * maps each RelationGoods into a GoodsModel and hands the list to GoodsAdapter. Tapping a cell
 * opens GoodsDetailActivity for that goods id.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.adapter.GoodsAdapter;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OtherEventGoodsActivity extends BaseFragmentActivity {

   private GridView gv_list;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private GoodsAdapter productAdapter;
    private EmptyView emptyView;
    private RelativeLayout relativeLayout;
    /**
     * 0 means the extra was absent, since getIntExtra defaults to 0 here.
     */
    private int event_id,goods_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_order_goods);
        // Views come before listeners because initListener uses the layouts they create; data
        // comes last so the refresh handler is set before autoRefresh runs.
        intViews();
        initListener();
        intData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * 初始化数据
     */
    private void intData() {
        Intent intent=getIntent();
        if(intent!=null){
            event_id=intent.getIntExtra("event_id",0);
            goods_id=intent.getIntExtra("goods_id",0);
            Log.i("event_id",""+event_id);
            Log.i("goods_id",""+goods_id);
            // Either id being zero closes the screen without making a request.
            if(event_id==0||goods_id==0){
                showToast("参数出错");
                onBackPressed();
            }else{
                // Posting defers autoRefresh until the layout's message queue runs it, after
                // onCreate has returned.
                ptrClassicFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh(true);
                    }
                });
            }
        }else{
            showToast("参数出错");
            onBackPressed();
        }
    }

    /**
     * 初始化控件
     */
    private void intViews() {
        gv_list = (GridView) find(R.id.gv_list);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.base_grid_refersh_layout_ptrClassicFrameLayout);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        ptrClassicFrameLayout.setLoadMoreEnable(false);
        emptyView = new EmptyView(this);
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.cry1));
        emptyView.emptyTextView.setText("报告大王，礼品被妖精抓走了!");
        // The grid switches to the empty view's refresh layout when it has no items, while the
        // whole empty view is added to the container below.
        gv_list.setEmptyView(emptyView.refreshLayout);
        relativeLayout= (RelativeLayout)find(R.id.base_grid_refersh_layout_relativeLayout);
        relativeLayout.addView(emptyView);
        gv_list.setHorizontalSpacing(8);
        gv_list.setVerticalSpacing(8);
        // 5dp of side padding, converted to pixels for this screen.
        gv_list.setPadding(AppUtils.dpToPx(5,this),0,AppUtils.dpToPx(5,this),0);
        productAdapter = new GoodsAdapter(this);
        gv_list.setAdapter(productAdapter);
        setCustomTitle("活动其他商品");
    }
    /**
     * 获取数据
     */
    private void getOtherEventGoods(int eventId,int goodsId) {
        // With no application object no request is made.
        if (mindApplication != null) {
            String token=null;
            // Logged-in users send their token; guests send null.
            if (isLogin().booleanValue()) {
                token=dbUser.getToken();
            }
            mindApplication.apiManager.getOtherEventGoods(OtherEventGoodsActivity.this, eventId, goodsId,token, new ApiCallbackListener() {
                @Override
                public void onSuccess(Object obj) {
                    handleGoods((List<RelationGoods>) obj);
                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                    // Whichever pull layout started the load has its spinner stopped; the same is
                    // done on success.
                    if (ptrClassicFrameLayout.isRefreshing()) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }
                    showToast(error.getMsg());
                }

                public void handleGoods(List<RelationGoods> relationGoodses) {
                    if (ptrClassicFrameLayout.isRefreshing()) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                    if (emptyView.refreshLayout.isRefreshing()) {
                        emptyView.refreshLayout.refreshComplete();
                    }
                    // A null result leaves the grid's current goods unchanged.
                    if (relationGoodses == null) {
                        return;
                    }
                    List<GoodsModel> goodsModels = new ArrayList<>();
                    for (RelationGoods status : relationGoodses) {
                        GoodsModel model = new GoodsModel();

                        model.setId(status.getGid());
                        model.setName(status.getGoods_name());
                        // Rounds to two places through text; Locale.US makes the decimal separator
                        // a point, which Double.parseDouble needs. For example 19.999 becomes
                        // "20.00", then 20.0.
                        model.setPrice(Double.parseDouble(String.format(Locale.US, "%.2f", status.getPrice())));
                        model.setDisPrice(Double.parseDouble(String.format(Locale.US, "%.2f", status.getDiscount_price())));
                        // Market price arrives as text, so it is parsed before rounding; collect
                        // count and goods-out below are parsed with Integer.parseInt.
                        model.setMarketPrice(Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(status.getMarket_price()))));
                        model.setCollectNum(Integer.parseInt(status.getCollect_num()));
                        model.setGoodsOut(Integer.parseInt(status.getGoods_outer()));
                        model.setSubTitle(status.getGoods_subtitle());
                        model.setGoodsId(status.getGid());
                        model.setCollectStatus(status.is_collect());
                        model.setImagUrl(status.getGoods_image());
                        goodsModels.add(model);
                    }
                    productAdapter.setGoods(goodsModels);
                }
            });
        }

    }
    /**
     * 初始化监听事件
     */
    private void initListener() {
        // Pulling on the empty view loads the same data as pulling on the grid.
        emptyView.refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getOtherEventGoods(event_id,goods_id);
            }
        });
        ptrClassicFrameLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getOtherEventGoods(event_id,goods_id);
            }
        });
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto the adapter's goods, as the grid has no header.
                GoodsModel goodsModel = productAdapter.getGoods(position);
                Intent intent = new Intent(OtherEventGoodsActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goodsModel.getId());
                startAnimatedActivity(intent);
            }
        });
    }

}
