/*
 * Shows the screen that follows a completed invoice form and fills a horizontal list with
 * recommended goods fetched from "v1/goods/recommend_list". onCreate sets up the views, binding
 * the list to the shared goodsData list, and then calls requestGoods. On a 200 response, goodsData
 * is refilled and the recommendation section is made visible. Tapping an item opens
 * GoodsDetailActivity with that item's id. The continue text goes to MainActivity, and the close
 * button sends a refresh-invoice broadcast before leaving.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.widget.Combinations.HorizontalGoodsListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteInvoiceActivity extends BaseFragmentActivity {

    //内容部分
    LinearLayout llRecommand;
    /**
     * Bound to goodsData, so a click position indexes that same list.
     */
    HorizontalGoodsListView pay_result_recommand_list;
    TextView tv_continue;
    //recommand
    List<GoodsModel> goodsData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);
        // Views must exist before requestGoods, because its callback writes to the list view and
        // to llRecommand.
        initViews();
        requestGoods();
    }

    private void initViews() {
        View title_bar = find(R.id.title_bar);
        title_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setCustomTitle("填写完成");

        llRecommand = (LinearLayout) find(R.id.ll_recommand);
        tv_continue = (TextView)this.findViewById(R.id.tv_continue);
        pay_result_recommand_list = (HorizontalGoodsListView) this.findViewById(R.id.pay_result_recommand_list);
        // Starts with the still-empty list; requestGoods fills it later.
        pay_result_recommand_list.setData(goodsData);
        ImageButton back = (ImageButton) this.findViewById(R.id.title_left_1);
        // The title's left button is shown as a close icon here.
        back.setImageResource(R.mipmap.icon_new_close);

        pay_result_recommand_list.setOnRecyclerViewItemClickListener(new HorizontalGoodsListView.OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(int position) {
                try {
                    // An out-of-range position or a bad model is swallowed by the empty catch, and
                    // ids of 0 or below open nothing.
                    int id = goodsData.get(position).getId();
                    if (id > 0) {
                        startAnimatedActivity(new Intent(getContext(), GoodsDetailActivity.class).putExtra("goods_id", id));
                    }
                } catch (Exception e) {
                }
            }
        });

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),MainActivity.class);
                // MainActivity is started with the extra "from" set to "referfra", and this screen
                // is then finished.
                intent.putExtra("from", "referfra");
                startActivity(intent);
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sends the refresh broadcast; the system back key goes straight
                // to onBackPressed, which finishes without sending it.
                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.REFRESHINVOICE"));
                onBackPressed();
            }
        });

    }

    private void requestGoods() {
        ApiClient.cancelRequests("v1/master/recommend_list");
        Map<String, String> params = new HashMap<>();
        // The token is added only for a logged-in user; otherwise the request carries only code
        // and last_id.
        if (isLogin()) {
            DBUser user = getDbUser();
            params.put("token", user.getName());
        }
        params.put("code", "done");
        // Both values are fixed, and the method never asks for a later page.
        params.put("last_id", "0");
        // Errors are ignored, so the recommendation section keeps its initial visibility.
        ApiClient.post2(getApplicationContext(), "v1/goods/recommend_list", false, "v1/goods/recommend_list", params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
            }

            @Override
            public void requestSuccess(JSONObject jsonObject) {
                try {
                    if (200 == jsonObject.optInt("status")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray data1 = data.optJSONArray("list");
                        final List<GoodsModel> goodsModels = GoodsModel.parseJSONDataForList(data1);
                        // The list is cleared before the empty check, so a null or empty result
                        // leaves goodsData empty without calling setData or changing llRecommand;
                        // a missing "data" object throws and is swallowed below.
                        goodsData.clear();
                        if (goodsModels == null || goodsModels.size() == 0) {
                            return;
                        } else {
                            goodsData.addAll(goodsModels);
                            pay_result_recommand_list.setData(goodsData);
                            llRecommand.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Finishes directly instead of using the default back handling, and it sends no broadcast.
        this.finish();
    }
}
