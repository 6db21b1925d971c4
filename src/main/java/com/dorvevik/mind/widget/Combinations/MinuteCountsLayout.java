/*
 * Builds a block holding a countdown timer, a title, a "more" label and a horizontal item list,
 * all filled from one JSON object. setData uses Gson to turn that object into the nested bean
 * classes below. It points the timer at the next occurrence of a daily time of day. It fills the
 * list with either the current or the following item set, depending on whether end_time has
 * passed. Callers read parsed items back through the adapter and attach click handling to it, and
 * the timer is stopped when the view leaves the window.
 */
package com.dorvevik.mind.widget.Combinations;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.CountdownAdapter;
import com.dorvevik.mind.widget.RushBuyCountDownTimerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 限时抢购布局
 */
public class MinuteCountsLayout extends FrameLayout {
    RushBuyCountDownTimerView countdownview;
    TextView title;
    RecyclerView recyclerView;
    TextView tv_more;
    CountdownAdapter minuteCountsAdapter;
    /**
     * Holds the model from the last setData call whose Gson parse succeeded, and is null until
     * then.
     */
    MinuteCounts minuteCounts = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
    /**
     * sdf2 ends in a space, so appending an HH:mm:ss string to its output gives text that sdf can
     * parse as a full timestamp.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd ");


    public MinuteCountsLayout(Context context) {
        super(context);
        init(context);

    }

    public MinuteCountsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MinuteCountsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Every constructor calls this, so the child views, adapter, spacing and horizontal layout
     * manager exist before setData or any getter runs.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_minutecounts, this);
        countdownview = (RushBuyCountDownTimerView) findViewById(R.id.countdownview);
        title = (TextView) findViewById(R.id.title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        minuteCountsAdapter = new CountdownAdapter();
        recyclerView.setAdapter(minuteCountsAdapter);
        // density turns dp into pixels: at density 2.0, 15dp becomes 30px and 10dp becomes 20px.
        final float density = context.getResources().getDisplayMetrics().density;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets only a 15dp left inset, the last gets a 10dp gap plus a 15dp
                // right inset, and every other item gets a 10dp gap. A list of one item takes the
                // first branch, so it has no right inset.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.set((int) (density * 15), 0, 0, 0);
                } else {
                    if (state.getItemCount() - 1 == position) {
                        outRect.set((int) (10 * density), 0, (int) (density * 15), 0);
                    } else {
                        outRect.set((int) (10 * density), 0, 0, 0);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * If a later step of setData throws, this still returns the newly parsed model even though the
     * layout has been hidden.
     */
    public MinuteCounts getMinuteCounts() {
        return minuteCounts;
    }

    /**
     * Passes straight through to the adapter, so the position refers to the item set setData
     * chose.
     */
    public ChildrenBean getRectclerViewItemObject(int position) {
        return minuteCountsAdapter.getBean(position);
    }


    public TextView getTextViewMore() {
        return tv_more;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Halts the countdown so it does not keep running for a view that is no longer shown.
        countdownview.stop();
    }

    /**
     * Any failure here hides the whole layout instead of propagating. That covers a JSON shape
     * that does not fit the beans, null attributes or title, and an unparseable countdown or
     * end_time.
     */
    public void setData(JSONObject object) {
        try {
            Gson gson = new Gson();
            minuteCounts = gson.fromJson(object.toString(), MinuteCounts.class);
            if (minuteCounts != null) {
                // If attributes or title is absent from the JSON, this throws, and the catch block
                // hides the view.
                TitleBean title_list = minuteCounts.getAttributes().getTitle();
                StringBuilder titleBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(title_list.getColor()) && !TextUtils.isEmpty(title_list.getName())) {
                    titleBuilder.append("<font color=" + title_list.getColor() + ">" + title_list.getName() + "</font>");
                } else {
                    if (!TextUtils.isEmpty(title_list.getName())) {
                        titleBuilder.append(title_list.getName());
                    }
                }
                // Only the plain name is displayed, so any color in the JSON has no effect on the
                // shown title.
                title.setText(title_list.getName());

                // Count down to today's countdown time, or to the same time tomorrow once it has passed
                String st = minuteCounts.getAttributes().getCountdown();
                Date nowDate = new Date();
                String str_pre_today = sdf2.format(nowDate);
                // Example: with countdown "20:00:00" and the current time 21:30, today's 20:00 is
                // already past, so the branch below targets 20:00 tomorrow.
                Date todayDate = sdf.parse(str_pre_today + st);
                Date endDate = sdf.parse(minuteCounts.getAttributes().getEnd_time());
                if (todayDate.getTime() >= nowDate.getTime()) {
                    countdownview.setTargetTime(sdf.format(todayDate));
                } else {
                    // 1000 * 86400 is 86,400,000 ms, which is one day and fits in an int.
                    Date tmDate = new Date(todayDate.getTime() + 1000 * 86400);
                    countdownview.setTargetTime(sdf.format(tmDate));
                }
                // While end_time is now or later, the current children are shown, and after it the
                // next_children list is shown instead.
                if (nowDate.getTime() <= endDate.getTime()) {
                    List<ChildrenBean> childrenBeen = minuteCounts.getChildren();
                    minuteCountsAdapter.setItems(childrenBeen);
                } else {
                    minuteCountsAdapter.setItems(minuteCounts.getNext_children());
                }
                // Started only after the target time is set, so the first tick counts toward the
                // right moment.
                countdownview.start();
                MinuteCountsLayout.this.setVisibility(View.VISIBLE);
            } else {
                MinuteCountsLayout.this.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            MinuteCountsLayout.this.setVisibility(View.GONE);

        }
    }

    /**
     * The listener lives on the adapter, so it still applies after setData swaps the item list.
     */
    public void setRecyclerViewItemClick(CountdownAdapter.OnItemClickListener onClick) {
        minuteCountsAdapter.setOnItemClickListener(onClick);

    }

    /**
     * Gson matches JSON keys to these field names by default, so renaming a field stops that key
     * from being read. countdown must be an HH:mm:ss time of day, and end_time must be a full
     * yyyy-MM-dd HH:mm:ss timestamp.
     */
    public class AttributesBean {
        private String countdown;
        private String end_time;
        private String href;
        private TitleBean title;

        public void setCountdown(String countdown) {
            this.countdown = countdown;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public String getCountdown() {
            return countdown;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getHref() {
            return href;
        }

        public TitleBean getTitle() {
            return title;
        }

    }

    /**
     * Root of the parsed JSON: children feed the list until end_time, then next_children does.
     */
    public class MinuteCounts {
        private List<ChildrenBean> next_children;
        private AttributesBean attributes;
        private List<ChildrenBean> children;
        private String name;

        public void setAttributes(AttributesBean attributes) {
            this.attributes = attributes;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNext_children(List<ChildrenBean> next_children) {
            this.next_children = next_children;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public String getName() {
            return name;
        }

        public List<ChildrenBean> getNext_children() {
            return next_children;
        }
    }

    /**
     * setData requires this object to be present, and name is the text put into the title view.
     */
    public class TitleBean {
        private String color;
        private String name;

        public void setColor(String color) {
            this.color = color;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One list entry, with all values, prices included, kept as strings exactly as they appear in
     * the JSON. Nothing here parses them as numbers.
     */
    public class ChildrenBean {
        private String event_price;
        private String goods_id;
        private String goods_image;
        private String goods_url;
        private String price;
        private String product_name;

        public void setEvent_price(String event_price) {
            this.event_price = event_price;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setGoods_image(String goods_image) {
            this.goods_image = goods_image;
        }

        public void setGoods_url(String goods_url) {
            this.goods_url = goods_url;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getEvent_price() {
            return event_price;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_image() {
            return goods_image;
        }

        public String getGoods_url() {
            return goods_url;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_name() {
            return product_name;
        }
    }
}
