/*
 * Shows gift reminders as a list of date groups. setData stores the models, and calcDateNum splits
 * runs of consecutive entries with the same gift_time into numbered groups in listMap; each outer
 * row then renders one group. Each outer row holds a nested ListView, backed by its own
 * InnerAdapter, that lists the people in that group, plus a section header, a countdown and
 * calendar-type marks. Only row 0 also shows the coupon list from BounsAdapter, which is filled
 * through setCouponData. Tapping a person opens a detail activity, through the fragment when the
 * adapter was built with one, otherwise through the host activity.
 */
package com.dorvevik.mind.Ui.Gift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.GiftHolidayInfoActivity;
import com.dorvevik.mind.Ui.Gift.GiftRemindInfoActivity;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BirthdayAdapter extends BaseAdapter {
    /**
     * Keys run 0, 1, 2 … with no gaps, because getCount returns the map size and getView and
     * getItem look groups up by list position.
     */
    private Map<Integer, List<GiftNoticeModel>> listMap = new HashMap<>();
    private List<GiftNoticeModel> data;
    /**
     * Shared by all rows and reassigned on every getView call, so it only points at the row
     * currently being bound.
     */
    private Holder holder;
    private Context context;
    private BounsAdapter bounsAdapter;
    /**
     * Set on entry to and exit from getView.
     */
    private long start, stop;
    private BaseFragment fragment;
    /**
     * Parses gift_time values as yyyy-MM-dd; the same instance is used by calcTime2Today and
     * getView.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats a parsed gift date as month and day with no year and no zero padding, for the
     * calendar text of a row.
     */
    private SimpleDateFormat simpleDateFormatNoYear = new SimpleDateFormat("M月d日");

    /**
     * Spans in milliseconds. MONTH and THREE_MOTHS need the long suffix because 30 days is
     * 2,592,000,000 ms, which is past the int maximum, while WEEK at 604,800,000 ms still fits.
     */
    private static final long TOMORROW = 24 * 60 * 60 * 1000;
    private static final long AFTER_TOMORROW = 2 * 24 * 60 * 60 * 1000;
    private static final long TODAY = 0;
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000;
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;
    private static final long THREE_MOTHS = 90L * 24 * 60 * 60 * 1000;

    /**
     * With no fragment, person taps open activities only if this context is a
     * BaseFragmentActivity.
     */
    public BirthdayAdapter(Context context) {
        this.context = context;
        bounsAdapter = new BounsAdapter(context);
    }

    /**
     * The context comes from the fragment's activity at construction time, and the fragment is
     * kept so person taps can start activities through it.
     */
    public BirthdayAdapter(BaseFragment f) {
        this.fragment = f;
        this.context = f.getActivity();
        bounsAdapter = new BounsAdapter(context);
    }

    /**
     * Groups consecutive entries with the same gift date into listMap and
     * returns the index of the last group.
     */
    public int calcDateNum(List<GiftNoticeModel> data) {
        // Clearing first stops groups from an earlier, longer list from outliving the new data.
        listMap.clear();
        if (data != null && data.size() != 0) {
            int i;
            int index = 0;
            String temp = null;
            List<GiftNoticeModel> l;
            l = new ArrayList<>();
            // Example: gift times A, A, B. i=0 seeds temp with A and adds it; i=1 matches and
            // adds; i=2 differs, so it stores [A, A] under 0, moves to index 1 and starts a new
            // list with B; being last, it stores [B] under 1 and returns 1. Null entries are
            // skipped.
            for (i = 0; i < data.size(); i++) {
                GiftNoticeModel gnm = data.get(i);
                if (gnm != null) {
                    gnm.getGift_time();
                    if (i == 0)
                        temp = gnm.getGift_time();
                    if (!gnm.getGift_time().equals(temp)) {
                        listMap.put(index, l);
                        index++;
                        l = new ArrayList<>();
                    }
                    l.add(gnm);
                    temp = gnm.getGift_time();
                    // The last run is stored here because no later change of date would flush it.
                    if (i + 1 == data.size()) {
                        listMap.put(index, l);
                    }
                }
            }
            // Returns 0 both for an empty list and for a single group; setData does not use the
            // return value.
            return index;
        }
        return 0;
    }

    /**
     * Parses the date as midnight of that day and subtracts the current time, then tests the
     * thresholds from largest to smallest so the first match wins. Example: a date two days ahead,
     * checked at noon today, gives 1.5 days, which is 129,600,000 ms; that is over TOMORROW but
     * not over AFTER_TOMORROW, so it returns the day-after-tomorrow label. Empty, unparsable or
     * past dates return the passed label.
     */
    public String calcTime2Today(String date) {
        if (TextUtils.isEmpty(date)) {
            return "已过";
        }
        try {
            Date today = simpleDateFormat.parse(date);
            Date current = new Date();
            long time = today.getTime() - current.getTime();
            if (time < 0) {
                return "已过";
            }
            if (time > THREE_MOTHS) {
                return "三月后";
            }
            if (time > MONTH) {
                return "三月内";
            }
            if (time > WEEK) {
                return "一月内";
            }
            if (time > AFTER_TOMORROW) {
                return "一周内";
            }
            if (time > TOMORROW) {
                return "后天";
            }
            if (time > TODAY) {
                return "明天";
            } else {
                return "今天";
            }
        } catch (Exception e) {
        }
        return "已过";
    }

    /**
     * Groups are rebuilt before notifying, so getCount and getView see the new grouping.
     */
    public void setData(List<GiftNoticeModel> data) {
        this.data = data;
        calcDateNum(this.data);
        notifyDataSetChanged();
    }

    /**
     * These coupons only appear under row 0, because getView attaches bounsAdapter to that row
     * alone.
     */
    public void setCouponData(List<CouPonModel> data) {
        bounsAdapter.setData(data);
    }

    /**
     * The bucket comes from the first model of the group. 91 days or more gives the
     * after-three-months label, 31–90 gives within three months, 8–30 gives within a month, and
     * anything 7 or below, including negative values, gives within a week. It returns "" for a
     * missing group, such as position -1 or one past the end, which the neighbour comparisons in
     * getView rely on.
     */
    public String getTitle(int position) {
        if (listMap == null || listMap.get(position) == null) return "";
        GiftNoticeModel gnm = listMap.get(position).get(0);
        int dayNum = gnm.getDaysToNow();
        return dayNum > 90 ? "三月后" : (dayNum > 30 ? "三月内" : (dayNum > 7 ? "一月内" : "一周内"));
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        start = System.currentTimeMillis();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_birthday_notice, null);
            holder = new Holder();
            holder.lv = (ListView) convertView.findViewById(R.id.item_birth_notice_list);
            holder.bounsLayout = (LinearLayout) convertView.findViewById(R.id.item_birth_notice_bouns);
            holder.bounsListView = (ListView) convertView.findViewById(R.id.item_birth_notice_bouns_list);
            holder.overDays = (TextView) convertView.findViewById(R.id.item_birth_notice_days);
            holder.calendarText = (TextView) convertView.findViewById(R.id.item_birth_notice_calendar_txt);
            holder.lunarText = (TextView) convertView.findViewById(R.id.item_birth_notice_calendar_nar_txt);
            holder.daysLeft = (TextView) convertView.findViewById(R.id.item_birth_notice_days_left);
            holder.daysRight = (TextView) convertView.findViewById(R.id.item_birth_notice_days_right);
            holder.title = convertView.findViewById(R.id.item_birth_notice_title);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_birth_notice_title_text);
            holder.divider = convertView.findViewById(R.id.item_birth_notice_divider);
            holder.calendarImage = (ImageView) convertView.findViewById(R.id.item_birth_notice_calendar);
            holder.lunarCalendarImage = (ImageView) convertView.findViewById(R.id.item_birth_notice_calendar_lunar);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A new InnerAdapter is made on every bind so a recycled row shows this group's people and
        // not the ones it held before.
        InnerAdapter innerAdapter = new InnerAdapter(context);
        holder.lv.setAdapter(innerAdapter);


        innerAdapter.setData(listMap.get(position));
        // Only the first row shows coupons. Other rows clear the adapter so a recycled first-row
        // view does not keep listing them.
        if (position == 0) {
            holder.bounsLayout.setVisibility(View.VISIBLE);
            holder.bounsListView.setAdapter(bounsAdapter);
            // Here position is the coupon index. A non-activity context or a bad index throws, and
            // the catch below absorbs it, so the click does nothing.
            holder.bounsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!TextUtils.isEmpty(bounsAdapter.getData().get(position).getUrl())) {
                            ((BaseFragmentActivity) context).nativeActivity(context, bounsAdapter.getData().get(position).getUrl());
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            holder.bounsLayout.setVisibility(View.GONE);
            holder.bounsListView.setAdapter(null);
        }
        // A final copy of the group index for the click listener, whose own position parameter is
        // the index of the person within the group.
        final int temPosition = position;
        // Assumes the group exists and is not empty, which holds for groups built by calcDateNum
        // from non-null entries.
        GiftNoticeModel gnm = listMap.get(position).get(0);
        int lastDate = gnm.getDaysToNow();
        // Negative days show the passed label, 0 shows today, 1 tomorrow, 2 the day after. 3 or
        // more shows the number itself with the side labels visible; for example 5 shows "5".
        if (lastDate < 0) {
            holder.daysLeft.setVisibility(View.GONE);
            holder.daysRight.setVisibility(View.GONE);
            holder.overDays.setText("已过");
        } else if (lastDate > 2) {
            holder.daysLeft.setVisibility(View.VISIBLE);
            holder.daysRight.setVisibility(View.VISIBLE);
            holder.overDays.setText(lastDate + "");
        } else if (lastDate > 1) {
            holder.daysLeft.setVisibility(View.GONE);
            holder.daysRight.setVisibility(View.GONE);
            holder.overDays.setText("后天");
        } else if (lastDate > 0) {
            holder.daysLeft.setVisibility(View.GONE);
            holder.daysRight.setVisibility(View.GONE);
            holder.overDays.setText("明天");
        } else {
            holder.daysLeft.setVisibility(View.GONE);
            holder.daysRight.setVisibility(View.GONE);
            holder.overDays.setText("今天");
        }

        String title = getTitle(position);
        // A header is shown on the first row and wherever the bucket differs from the row above,
        // so each bucket gets one heading.
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.titleText.setText(title);
        } else if (!title.equals(getTitle(position - 1))) {
            holder.title.setVisibility(View.VISIBLE);
            holder.titleText.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // The divider is hidden when the next row starts a new bucket. Past the last group
        // getTitle returns "", which also hides it on the final row.
        if (position == listMap.size() || (!title.equals(getTitle(position + 1)))) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Falls back to the model's date_time text when gift_time is not in yyyy-MM-dd form.
        String dateStr = gnm.getGift_time();
        try {
            dateStr = simpleDateFormatNoYear.format(simpleDateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            dateStr = gnm.getDate_time();
        }
        holder.calendarText.setText(dateStr);
        String lunarText = LunarCalendar.getMonthDayName(gnm.getGift_time());
        if (!TextUtils.isEmpty(lunarText))
            holder.lunarText.setText(lunarText);
        else
            holder.lunarText.setText("");
        // Colours and icons are first reset to their unset look, because a recycled view may still
        // show the marks of another group.
        holder.lunarText.setTextColor(0xffd8d8d8);
        holder.calendarText.setTextColor(0xffd8d8d8);
        holder.calendarImage.setImageResource(R.mipmap.icon_calendar_unchecked);
        holder.lunarCalendarImage.setImageResource(R.mipmap.icon_calendar_nar_unchecked);
        boolean calendarSetted = false;
        boolean lunarCalendarSetted = false;
        // Any model with date_type 1 lights the solar calendar mark and any with date_type 2
        // lights the lunar one. Each is set once, and a group can light both.
        for (GiftNoticeModel giftNoticeModel : listMap.get(position)) {
            if (!calendarSetted && giftNoticeModel != null && giftNoticeModel.getDate_type() == 1) {
                holder.calendarImage.setImageResource(R.mipmap.icon_calendar);
                holder.calendarText.setTextColor(0xff656565);
                calendarSetted = true;
            }
            if (!lunarCalendarSetted && giftNoticeModel != null && giftNoticeModel.getDate_type() == 2) {
                holder.lunarCalendarImage.setImageResource(R.mipmap.icon_calendar_nular);
                holder.lunarText.setTextColor(0xff656565);
                lunarCalendarSetted = true;
            }
        }
        // A uid of 0 sends the tap to GiftHolidayInfoActivity instead of GiftRemindInfoActivity.
        // The model id goes as a string extra and the model itself as a Parcelable, with the same
        // request code on both start paths.
        holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listMap != null && listMap.get(temPosition) != null && listMap.get(temPosition).get(position) != null) {
                    Intent i = new Intent(context,
                            GiftRemindInfoActivity.class);
                    GiftNoticeModel giftNoticeModel = listMap.get(temPosition).get(position);
                    if (giftNoticeModel.getUid() == 0)
                        i.setClass(context, GiftHolidayInfoActivity.class);
                    i.putExtra("id", "" + giftNoticeModel.getId());
                    i.putExtra("model", (Parcelable) listMap.get(temPosition).get(position));
                    i.getParcelableExtra("model");
                    // The fragment path is preferred. Without a fragment the context must be a
                    // BaseFragmentActivity, or the tap does nothing.
                    if (fragment != null) {
                        fragment.startActivityWithAnimation(i, 0x7d7, 1);
                    } else if (context != null && context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).startAnimatedActivityForResult(i, 0x7d7);
                    }
                }
            }
        });
        stop = System.currentTimeMillis();
        return convertView;
    }

    /**
     * Cached child views of one outer row, kept in the view's tag so recycled rows skip
     * findViewById.
     */
    private class Holder {
        private TextView overDays;
        private TextView calendarText;
        private TextView lunarText;
        private LinearLayout bounsLayout;
        private TextView daysLeft;
        private TextView daysRight;
        private View title;
        private TextView titleText;
        private View divider;
        private ListView lv;
        private ListView bounsListView;
        private ImageView calendarImage;
        private ImageView lunarCalendarImage;
    }

    /**
     * Lists the people of one date group inside an outer row. The group list is the same object
     * that listMap holds.
     */
    private class InnerAdapter extends BaseAdapter {
        private List<GiftNoticeModel> data;
        private Context context;
        private InnerHolder holder;

        public InnerAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<GiftNoticeModel> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are looked up only when a row is first inflated and are reused through the
                // tag afterwards.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_birthday_notice_inner, null);
                holder = new InnerHolder();
                holder.detail = (TextView) convertView.findViewById(R.id.item_birth_inner_detail);
                holder.name = (TextView) convertView.findViewById(R.id.item_birth_inner_name);
                holder.head = (ImageView) convertView.findViewById(R.id.item_birth_inner_head);
                holder.lastName = (TextView) convertView.findViewById(R.id.item_birth_inner_char);
                convertView.setTag(holder);
            } else {
                holder = (InnerHolder) convertView.getTag();
            }
            GiftNoticeModel gnm = data.get(position);
            holder.detail.setText(gnm.getScene_name());
            holder.name.setText(gnm.getName());
            // With an avatar URL the picture is loaded with a default placeholder and the letter
            // overlay is hidden.
            if (!TextUtils.isEmpty(gnm.getAvatar())) {
                holder.lastName.setVisibility(View.INVISIBLE);
                PicassoCache.getPicasso().load(gnm.getAvatar()).placeholder(R.mipmap.ic_defalut_header).error(R.mipmap.ic_defalut_header).into(holder.head);
            } else {
                // Without an avatar, any pending load for this recycled view is cancelled so a
                // late image cannot replace the colour fill. The fill colour comes from the name,
                // and the overlay shows the last character in upper case; for example "li" shows
                // "I".
                PicassoCache.getPicasso().cancelRequest(holder.head);
                holder.head.setImageResource(R.mipmap.ic_defalut_header);
                holder.lastName.setVisibility(View.VISIBLE);
                holder.head.setImageDrawable(new ColorDrawable(Tools.getRandomColor(gnm.getName())));
                if (!TextUtils.isEmpty(gnm.getName())) {
                    holder.lastName.setText(gnm.getName().toUpperCase().substring(gnm.getName().length() - 1));
                } else {
                    holder.lastName.setText("");
                }
            }
            return convertView;
        }

        private class InnerHolder {
            private TextView detail;
            private TextView name;
            private ImageView head;
            private TextView lastName;
        }
    }

    /**
     * Coupon rows shown under the first outer row. Its data is shared with the click handler in
     * getView through getData.
     */
    private class BounsAdapter extends BaseAdapter {
        private List<CouPonModel> data;
        private Context context;

        public BounsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public void setData(List<CouPonModel> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public List<CouPonModel> getData() {
            return data;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The border background is set once when the view is inflated; recycled views keep
                // it.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.goods_type = (TextView) convertView.findViewById(R.id.goods_type);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.bottom = (TextView) convertView.findViewById(R.id.bottom);
                holder.is_sel = (ImageView) convertView.findViewById(R.id.is_sel);
                holder.sel_layout = (LinearLayout) convertView.findViewById(R.id.sel_layout);
                convertView.setTag(holder);
                convertView.findViewById(R.id.layout).setBackgroundResource(R.drawable.shape_boder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CouPonModel couponModel = data.get(position);
            // Every field is set on each bind, with a default title or an empty string when the
            // value is missing, so recycled rows never show an earlier coupon's text.
            if (!TextUtils.isEmpty(couponModel.getName())) {
                holder.title.setText(couponModel.getName());
            } else {
                holder.title.setText("红包");
            }
            if (!TextUtils.isEmpty(couponModel.getTime_title())) {
                holder.time.setText(couponModel.getTime_title());
            } else {
                holder.time.setText("");
            }
            if (!TextUtils.isEmpty(couponModel.getMin_title())) {
                holder.content.setText(couponModel.getMin_title());
            } else {
                holder.content.setText("");
            }

            if (!TextUtils.isEmpty(couponModel.getScope_name())) {
                holder.goods_type.setText(couponModel.getScope_name());
            } else {
                holder.goods_type.setText("");
            }

            if (!TextUtils.isEmpty(couponModel.getPar_value())) {
                holder.money.setText(couponModel.getPar_value());
            } else {
                holder.money.setText("");
            }

            // The bottom text is made visible on every bind; its text is not set here.
            holder.bottom.setVisibility(View.VISIBLE);


            return convertView;
        }


        /**
         * Cached views of one coupon row. sel_layout and is_sel are looked up but not changed in
         * getView.
         */
        class ViewHolder {
            TextView title, time, content, goods_type, money, bottom;
            LinearLayout sel_layout;
            ImageView is_sel;
        }
    }
}
