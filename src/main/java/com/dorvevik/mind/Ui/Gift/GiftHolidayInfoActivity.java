/*
 * Shows the details of one holiday, fetched from the server using the "id" extra of the launching
 * intent, and builds each screen section from the response. onCreate binds the views, posts the
 * request and wires the back button. The success callback fills the name and date, two expandable
 * texts, a row of recommended contacts or relations, an article list and a goods grid, and hides
 * each section whose data is empty. Contact chips are built by addImgView into the flow layout,
 * and goods cells come from the inner GoozAdapter reading the raw JSON array. Tapping an article
 * or a goods item opens a web page for that item's id through nativeActivity.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ListViewForScrollView;
import com.dorvevik.mind.widget.NewFlowlayout.FlowLayout;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.OverrideTextView.ExpandableTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节日礼物
 */

public class GiftHolidayInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView tv_name, tv_date, relation_title;
    FlowLayout frend_layout;
    /**
     * Each is expanded or collapsed from onClick when its surrounding section layout is tapped.
     */
    ExpandableTextView expand_text_view_advice, expand_tv_holiday;
    private ListViewForScrollView lv_raiders;
    private ImageView calendarImg;
    LinearLayout gifts_layout, raiders_layout, holiday_layout, advice_layout, my_frend_layout;
    private GridView gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place while the base class runs its own
        // setup.
        notNeedBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_holiday_info);
        // Views must be bound before the request starts, because the response callback writes
        // straight into these fields.
        initView();
        requestDate();
        initTitle();
    }

    private void initTitle() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.sel_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        frend_layout = (FlowLayout) findViewById(R.id.frend_layout);
        lv_raiders = (ListViewForScrollView) findViewById(R.id.lv_raiders);
        relation_title = (TextView) findViewById(R.id.relation_title);
        gifts_layout = (LinearLayout) findViewById(R.id.gifts_layout);
        advice_layout = (LinearLayout) findViewById(R.id.advice_layout);
        advice_layout.setOnClickListener(this);
        raiders_layout = (LinearLayout) findViewById(R.id.raiders_layout);
        holiday_layout = (LinearLayout) findViewById(R.id.holiday_layout);
        holiday_layout.setOnClickListener(this);

        my_frend_layout = (LinearLayout) findViewById(R.id.my_frend_layout);
        gv = (GridView) findViewById(R.id.gv);
        expand_text_view_advice = (ExpandableTextView) findViewById(R.id.expand_text_view_advice);
        expand_tv_holiday = (ExpandableTextView) findViewById(R.id.expand_tv_holiday);

        calendarImg = (ImageView) findViewById(R.id.gift_holiday_calendar_image);
    }

    /**
     * The token is sent only when a stored user exists. The id comes from the intent's "id" extra.
     */
    private void requestDate() {
        Map<String, String> obj = new HashMap<String, String>();
        if (getDbUser() != null) {
            obj.put("token", getDbUser().getToken());

        }
        obj.put("id", getIntent().getStringExtra("id"));

        showProgressBar();
        RequestManager.post(GiftHolidayInfoActivity.this, "v1/user_relation/holiday_detail", false, "v1/user_relation/holiday_detail", obj, new RequestListener() {
            @Override
            public void requestSuccess(final JSONObject json) {
                hideProgressBar();
                // The login and token helpers run on every response, whatever the status. Only
                // status 200 fills the screen; any other status just leaves the layout as
                // inflated, with the progress bar hidden.
                int status = json.optInt("status");
                DBUtils.checkLoginStatus(GiftHolidayInfoActivity.this, json);
                DBUtils.updateUserToken(GiftHolidayInfoActivity.this, json, getDbUser());
                if (status == 200) {
                    JSONObject relation = json.optJSONObject("data").optJSONObject("holiday");

                    JSONArray User_relation_list = relation.optJSONArray("User_relation_list");
                    final JSONArray Relation_list = relation.optJSONArray("Relation_list");
                    final JSONArray Gift_article_list = relation.optJSONArray("Gift_article_list");
                    final JSONArray Gift_goods_list = relation.optJSONArray("Gift_goods_list");

                    tv_name.setText(relation.optString("Name"));
                    // Date_type "2" shows the lunar month and day. Any other type parses Date_time
                    // as yyyy-MM-dd and shows it in the M月d日 pattern, which drops the year and
                    // leading zeros.
                    if ("2".equals(relation.optString("Date_type"))) {
                        tv_date.setText(LunarCalendar.getMonthDayName(relation.optString("Date_time")));
                        calendarImg.setImageResource(R.mipmap.icon_calendar_nular);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat noYear = new SimpleDateFormat("M月d日");
                        // If parsing fails, the date text and calendar icon keep their layout
                        // defaults.
                        try {
                            tv_date.setText(noYear.format((sdf.parse(relation.optString("Date_time")))));
                            calendarImg.setImageResource(R.mipmap.icon_calendar);
                        } catch (Exception e) {
                        }
                    }

                    // Both texts are HTML. An empty value hides the whole section, which also
                    // removes its tap-to-expand target.
                    if (TextUtils.isEmpty(relation.optString("Holiday_source"))) {
                        holiday_layout.setVisibility(View.GONE);
                    } else {
                        expand_tv_holiday.setText(Html.fromHtml(relation.optString("Holiday_source")));
                    }
                    if (TextUtils.isEmpty(relation.optString("Gift_suggest"))) {
                        advice_layout.setVisibility(View.GONE);
                    } else {
                        expand_text_view_advice.setText(Html.fromHtml(relation.optString("Gift_suggest")));
                    }
                    // The user's own contacts take precedence over the generic relation list, and
                    // only one of them is shown. The type passed in (1 or 2) chooses the title and
                    // the JSON key for the image. With neither list present, the whole section is
                    // hidden.
                    if (User_relation_list != null && User_relation_list.length() > 0) {
                        addImgView(User_relation_list, 1);
                    } else if (Relation_list != null && Relation_list.length() > 0) {
                        addImgView(Relation_list, 2);
                    } else {
                        my_frend_layout.setVisibility(View.GONE);
                    }
                    if (Gift_article_list == null || Gift_article_list.length() == 0) {
                        raiders_layout.setVisibility(View.GONE);
                    } else {
                        try {
                            // If parsing throws, the section stays visible but no adapter is set,
                            // so the list is empty.
                            ArrayList<ArticleModel> list = ArticleModel.parseJSONDataForList(Gift_article_list);
                            ArticleAdapter adapter = new ArticleAdapter(GiftHolidayInfoActivity.this);
                            adapter.setData(list);
                            lv_raiders.setAdapter(adapter);
                            lv_raiders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // The clicked position indexes the original JSON array
                                    // directly, which relies on the adapter keeping the same order
                                    // as the array.
                                    nativeActivity(GiftHolidayInfoActivity.this,
                                            "http://wechat.gift-shop.example/article_item?app=1&id=" + Gift_article_list.optJSONObject(position).optString("Id"));
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Gift_goods_list == null || Gift_goods_list.length() == 0) {
                        gifts_layout.setVisibility(View.GONE);
                    } else {
                        // The goods link uses the "Gid" key of the element at the clicked
                        // position, in grid order.
                        GoozAdapter adapter = new GoozAdapter(GiftHolidayInfoActivity.this, Gift_goods_list);
                        gv.setAdapter(adapter);
                        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                nativeActivity(GiftHolidayInfoActivity.this,
                                        "http://wechat.gift-shop.example/goods_item?app=1&id=" + Gift_goods_list.optJSONObject(position).optString("Gid"));
                            }
                        });
                    }
                }
            }

            @Override
            public void requestError(VolleyError _id) {
                // On a network error the progress bar is hidden and the message from
                // VolleyErrorHelper is shown as a toast.
                hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(_id, mContext));
            }
        });
    }

    /**
     * Inflates one chip per array element and appends it to frend_layout without clearing it
     * first. Type 1 reads the picture URL from "Avatar"; any other type reads it from "Img". A
     * missing or failed picture becomes a placeholder: the name's last letter over a ColorDrawable
     * from Tools.getRandomColor for that name.
     */
    private void addImgView(final JSONArray array, int type) {

        if (type == 1) {
            relation_title.setText("推荐给以下好友赠送礼物");
        } else {
            relation_title.setText("推荐给以下关系的联系人赠送礼物");
        }

        for (int i = 0; i < array.length(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.gift_frend_item, null);
            TextView tv = (TextView) view.findViewById(R.id.name);
            final TextView sub_name = (TextView) view.findViewById(R.id.sub_name);
            final CircleImageView img = (CircleImageView) view.findViewById(R.id.image_head);
            LinearLayout frend_layout_item = (LinearLayout) view.findViewById(R.id.frend_layout_item);
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) frend_layout_item.getLayoutParams();
            // Each chip is a fifth of the screen width; for example, 1080 px gives 216 px per
            // chip. The metrics are read again on every pass of the loop.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            layoutparams.width = mScreenWidth / 5;
            frend_layout_item.setLayoutParams(layoutparams);
            // This final copy of i lets the posted Runnable and the Picasso callback read the same
            // element after the loop has moved on.
            final int postion = i;
            tv.setText(array.optJSONObject(i).optString("Name"));
            if (type == 1) {
                if (TextUtils.isEmpty(array.optJSONObject(postion).optString("Avatar"))) {

                    sub_name.setText(lastInitial(array.optJSONObject(i).optString("Name")));
                    img.setImageDrawable(new ColorDrawable(Tools.getRandomColor(array.optJSONObject(i).optString("Name"))));

                } else {
                    // The load is posted to the view's queue. On success the sub_name text stays
                    // empty, so only the picture shows. On error the same letter-and-color
                    // placeholder as the empty-URL case is applied.
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso picasso = PicassoCache.getPicasso();
                            picasso.with(GiftHolidayInfoActivity.this).load(array.optJSONObject(postion).optString("Avatar")).into(img, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    sub_name.setText(lastInitial(array.optJSONObject(postion).optString("Name")));
                                    img.setImageDrawable(new ColorDrawable(Tools.getRandomColor(array.optJSONObject(postion).optString("Name"))));
                                }
                            });
                        }
                    });
                }
            } else {
                // This branch repeats the type 1 logic, but takes the picture URL from "Img".
                if (TextUtils.isEmpty(array.optJSONObject(postion).optString("Img"))) {
                    sub_name.setText(lastInitial(array.optJSONObject(i).optString("Name")));
                    img.setImageDrawable(new ColorDrawable(Tools.getRandomColor(array.optJSONObject(i).optString("Name"))));
                } else {
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso picasso = PicassoCache.getPicasso();
                            picasso.with(GiftHolidayInfoActivity.this).load(array.optJSONObject(postion).optString("Img")).into(img, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    sub_name.setText(lastInitial(array.optJSONObject(postion).optString("Name")));
                                    img.setImageDrawable(new ColorDrawable(Tools.getRandomColor(array.optJSONObject(postion).optString("Name"))));
                                }
                            });
                        }
                    });

                }
            }
            frend_layout.addView(view);
        }
    }

    /**
     * Returns the last character of the name in upper case; for example, "alice" gives "E". A null
     * or empty name gives "".
     */
    private String lastInitial(String name) {
        if (TextUtils.isEmpty(name)) return "";
        return name.substring(name.length() - 1).toUpperCase();
    }

    @Override
    public void onClick(View v) {
        // A tap on a section layout is forwarded to the expandable view's own onClick, with a null
        // view.
        if (holiday_layout == v) {
            expand_tv_holiday.onClick(null);
        }

        if (advice_layout == v) {
            expand_text_view_advice.onClick(null);
        }

    }

    /**
     * Grid adapter that reads goods straight from the JSON array. A null array is replaced by an
     * empty one, so getCount returns 0.
     */
    class GoozAdapter extends BaseAdapter {
        private JSONArray jsonArray;
        private Context context;

        public GoozAdapter(Context context, JSONArray jsonArray) {
            super();
            this.context = context;
            if (jsonArray != null) {
                this.jsonArray = jsonArray;
            }else{
                this.jsonArray = new JSONArray();
            }
        }

        /**
         * Cached in the cell's tag so a recycled cell skips the findViewById lookups.
         */
        class HolderView {
            private ImageView iv;
            private TextView tvTitle;
            private TextView tvPrice;
            private TextView tvCollectNum;
            private TextView tvTag1, tvTag2, tvTag3, tvTag4;
            private TextView marketPrice;
            private ImageView ivPraise;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the element at the position, or null when the position is out of range or
            // the element is not an object.
            return jsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView h = null;
            // A cell is reused only if it carries a holder tag. Otherwise the item layout is
            // inflated, the font is applied and the views are cached.
            if (convertView == null || convertView.getTag() == null) {

                h = new HolderView();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.goods_grid_item, null);
                Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
                h.iv = (ImageView) convertView.findViewById(R.id.imageView28);
                h.tvTitle = (TextView) convertView.findViewById(R.id.textView66);
                h.tvCollectNum = (TextView) convertView.findViewById(R.id.textView68);
                h.tvPrice = (TextView) convertView.findViewById(R.id.textView67);

                h.tvTag1 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag1);
                h.tvTag2 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag2);
                h.tvTag3 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag3);
                h.tvTag4 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag4);

                h.marketPrice = (TextView) convertView.findViewById(R.id.item_goods_grid_market_price);
                // The strike-through flag is OR-ed in, so the paint's existing flags are kept.
                h.marketPrice.getPaint().setFlags(h.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                convertView.setTag(h);
            } else {
                h = (HolderView) convertView.getTag();
            }

            try {
                JSONObject data = jsonArray.getJSONObject(position);

                final String imgUrl = data.optString("Goods_image");
                final ImageView imageView = h.iv;
                // The URL and the ImageView are captured as finals so the posted Runnable loads
                // the picture for this bind.
                h.iv.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoCache.displayViewsizePic(context,imageView, imgUrl);
                    }
                });

                // getString and getInt throw if the key is missing. The catch below then skips the
                // rest of the bind, and the cell keeps whatever a recycled view last showed.
                h.tvTitle.setText(data.getString("Goods_name"));

                double price = data.optDouble("Price");
                String price_str;
                // A fractional price keeps its decimals, without a currency sign; for example,
                // 12.5 gives "12.5" and 12.0 gives "12". A missing price is NaN: the comparison is
                // false and (int) NaN is 0, so "0" is shown.
                if (price - (int) price > 0) {
                    price_str = "" + Double.parseDouble(price + "");
                } else {
                    price_str = "" + (int) price;
                }
                h.tvPrice.setText(price_str);

                try {
                    // An empty, non-positive or unparseable market price shows nothing. Otherwise
                    // "99.5" shows "¥99.5" and "99" shows "¥99".
                    String market_str = data.optString("Market_price");
                    if (TextUtils.isEmpty(market_str)) h.marketPrice.setText("");
                    else {
                        double market = Double.parseDouble(market_str);
                        if (0 >= market) h.marketPrice.setText("");
                        else if (market - (int) market > 0) h.marketPrice.setText("¥" + market);
                        else h.marketPrice.setText("¥" + (int) market);
                    }


                } catch (Exception e) {
                    h.marketPrice.setText("");
                }

                h.tvCollectNum.setText(String.valueOf(data.getInt("Collect_num")));

                JSONArray array = data.optJSONArray("Has_feature");
                // All four tags are cleared first, because a recycled cell may still show an
                // earlier item's tags.
                for (TextView tag : new TextView[]{h.tvTag1, h.tvTag2, h.tvTag3, h.tvTag4}) {
                    tag.setText("");
                    tag.setBackgroundColor(Color.TRANSPARENT);
                }

                if (array != null) {
                    // Only the first four features are shown; any further entries are ignored.
                    for (int i = 0; i < array.length(); i++) {
                        if (i == 0) {
                            h.tvTag1.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
                            h.tvTag1.setText(array.optJSONObject(i).optString("title"));
                        } else if (i == 1) {
                            h.tvTag2.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
                            h.tvTag2.setText(array.optJSONObject(i).optString("title"));
                        } else if (i == 2) {
                            h.tvTag3.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
                            h.tvTag3.setText(array.optJSONObject(i).optString("title"));
                        } else if (i == 3) {
                            h.tvTag4.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
                            h.tvTag4.setText(array.optJSONObject(i).optString("title"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
