/*
 * Adapts a list of gift-reminder items into list rows grouped by how many days remain until each
 * gift date, with one embedded coupon list and a solar/lunar calendar summary per day group.
 * setNoticeData stores the items, buckets them by day count into sortMap and picks couponPosition,
 * the row that hosts the coupon list. getView then renders each row through showTitle,
 * showOneItem, showCoupon and showCalendar, and each of them compares the row with its neighbours
 * in data to decide which headers, dividers and calendar blocks appear. Coupons arrive separately
 * through setCouponData into the inner CouponAdapter, and quitThread releases the head-image
 * loader when the host is done.
 */
package com.dorvevik.mind.Ui.Gift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.Coupon.ReceiveCouponActivity;
import com.dorvevik.mind.Ui.Gift.utils.HeadReadUtil;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
    private List<GiftNoticeModel> data;
    private Context context;
    private BaseFragment fragment;
    private HeadReadUtil headReadUtil;
    private CouponAdapter couponAdapter;
    /**
     * Parses gift_time strings in year-month-day form; the second format re-renders the parsed
     * date as month and day only for the calendar label.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private SimpleDateFormat simpleDateFormatNoYear = new SimpleDateFormat(
            "M月d日");
    /**
     * Maps a day count to the run of adjacent items in data that share it; showCalendar reads it
     * to find the date types present in a day group.
     */
    private Map<Integer, List<GiftNoticeModel>> sortMap = new HashMap<Integer, List<GiftNoticeModel>>();
    /**
     * Rebound on every getView call, so it only ever refers to the row currently being rendered.
     */
    private Holder holder;
    /**
     * Index of the row whose coupon section is populated; -1 only until setNoticeData finishes.
     */
    private int couponPosition;

    /**
     * With this constructor fragment stays null, and coupon clicks then fail inside their own try
     * block without starting an activity.
     */
    public NoticeAdapter(Context context) {
        this.context = context;
        headReadUtil = new HeadReadUtil(context);
        couponAdapter = new CouponAdapter();
    }

    public NoticeAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        headReadUtil = new HeadReadUtil(context);
        couponAdapter = new CouponAdapter();
    }

    /**
     * Delegates to HeadReadUtil so its loader thread stops when the host screen ends.
     */
    public void quitThread() {
        if (headReadUtil != null)
            headReadUtil.quitThread();
    }

    /**
     * Expects items with equal getDaysToNow to be adjacent, as in a list sorted by day count; a
     * later run with the same count would replace the earlier run in sortMap.
     */
    public void setNoticeData(List<GiftNoticeModel> data) {
        this.data = data;
        couponPosition = -1;
        try {
            sortMap.clear();
            // Starting value that differs from any realistic day count, so the first item always
            // opens a new group.
            int lastDate = -10000;
            List<GiftNoticeModel> list = null;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getDaysToNow() != lastDate) {
                    if (list != null)
                        sortMap.put(list.get(0).getDaysToNow(), list);
                    list = new ArrayList<GiftNoticeModel>();
                    lastDate = data.get(i).getDaysToNow();
                }
                list.add(data.get(i));
            }
            // Stores the final run, which the loop never closes; on an empty list, list is still
            // null here, the exception lands in the catch and couponPosition becomes 0.
            sortMap.put(list.get(0).getDaysToNow(), list);
            if (data.size() > 0) {
                // When the list starts in the within-a-week bucket, the coupon goes under the last
                // row of that bucket; otherwise it goes under row 0. Example: day counts 0, 3, 10
                // give titles week, week, month, so the loop stops at i = 2 and couponPosition =
                // 1.
                if ("一周内".equals(getTitle(data.get(0)))) {
                    for (int i = 0; i < data.size(); i++) {
                        if (!"一周内".equals(getTitle(data.get(i)))) {
                            couponPosition = i - 1;
                            break;
                        }
                    }
                    // Every row is in the within-a-week bucket, so the coupon sits under the last
                    // row.
                    if (-1 == couponPosition)
                        couponPosition = data.size() - 1;
                } else
                    couponPosition = 0;
            }
        } catch (Exception e) {
            couponPosition = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Stays 0 until setNoticeData has been called at least once.
        return null == data ? 0 : data.size();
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
        // Inflates a row and caches all its child views in a Holder tag, so recycled rows skip
        // findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_notice_fra, null);
            holder = new Holder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_title);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_name);
            holder.lastName = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_char);
            holder.content = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_content);
            holder.dayLeft = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_days_left);
            holder.days = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_days);
            holder.dayRight = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_days_right);
            holder.calendarTxt = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_calendar_text);
            holder.lunarCalendarTxt = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_lunar_calendar_text);
            holder.head = (ImageView) convertView
                    .findViewById(R.id.item_fra_notice_head);
            holder.calendarImage = (ImageView) convertView
                    .findViewById(R.id.item_fra_notice_calendar);
            holder.lunarCalendarImage = (ImageView) convertView
                    .findViewById(R.id.item_fra_notice_lunar_calendar);
            holder.couponList = (ListView) convertView
                    .findViewById(R.id.item_fra_notice_coupon_list);
            holder.titleLayout = convertView
                    .findViewById(R.id.item_fra_notice_title_layout);
            holder.dayLayout = convertView
                    .findViewById(R.id.item_fra_notice_days_layout);
            holder.couponLayout = convertView
                    .findViewById(R.id.item_fra_notice_coupon_layout);
            holder.dividerView = convertView
                    .findViewById(R.id.item_fra_notice_divider);
            holder.calendarLayout = convertView
                    .findViewById(R.id.item_fra_notice_calendar_layout);
            holder.singleLayout = convertView
                    .findViewById(R.id.item_fra_notice_single_layout);
            holder.singleCalendarImage = (ImageView) convertView
                    .findViewById(R.id.item_fra_notice_single_calendar);
            holder.singleCalendarText = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_single_calendar_text);
            holder.singleLunarCalendarImage = (ImageView) convertView
                    .findViewById(R.id.item_fra_notice_single_lunar_calendar);
            holder.singleLunarCalendarText = (TextView) convertView
                    .findViewById(R.id.item_fra_notice_single_lunar_calendar_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        GiftNoticeModel model = data.get(position);
        // Order matters only for readability here; each step reads only data, the model and
        // position, and an exception in any step ends the remaining steps for this row.
        try {
            showTitle(holder, model, position);
            showOneItem(holder, model, position);
            showCoupon(holder, position);
            showCalendar(holder, model, position);
        } catch (Exception e) {

        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void showTitle(Holder holder, GiftNoticeModel model, int position) {
        if (null != model) {
            String title = getTitle(model);
            holder.title.setText(title);
            // Shows the bucket header only on the first row of each bucket, comparing titles with
            // the previous row.
            if (position != 0
                    && title.equals(getTitle(data.get(position - 1)))) {
                holder.titleLayout.setVisibility(View.GONE);
            } else {
                holder.titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showOneItem(Holder holder, GiftNoticeModel model, int position) {

        if (null != model) {
            // set name
            String name = model.getName();
            if (!TextUtils.isEmpty(name)) {
                holder.name.setText(name);
            } else {
                holder.name.setText("");
            }

            // set content
            String content = model.getScene_name();
            if (!TextUtils.isEmpty(content)) {
                holder.content.setText(content);
            } else {
                holder.content.setText("");
            }

            int lastDate = model.getDaysToNow();

            // Resets the size each time so a recycled row that showed a plain number at 31sp does
            // not keep that size for the word labels.
            holder.days.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Negative counts show the past label, 0 shows today, 1 shows tomorrow, 2 shows the
            // day after tomorrow, and only counts above 2 show the number with its surrounding
            // labels.
            if (lastDate < 0) {
                holder.dayLeft.setVisibility(View.GONE);
                holder.dayRight.setVisibility(View.GONE);
                holder.days.setText("已过");
            } else if (lastDate > 2) {
                holder.dayLeft.setVisibility(View.VISIBLE);
                holder.dayRight.setVisibility(View.VISIBLE);
                holder.days.setText(lastDate + "");
                holder.days.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
            } else if (lastDate > 1) {
                holder.dayLeft.setVisibility(View.GONE);
                holder.dayRight.setVisibility(View.GONE);
                holder.days.setText("后天");
            } else if (lastDate > 0) {
                holder.dayLeft.setVisibility(View.GONE);
                holder.dayRight.setVisibility(View.GONE);
                holder.days.setText("明天");
            } else {
                holder.dayLeft.setVisibility(View.GONE);
                holder.dayRight.setVisibility(View.GONE);
                holder.days.setText("今天");
            }

            // The day block is drawn only on the first row of a day group; later rows use
            // INVISIBLE rather than GONE so their content stays aligned under it.
            if (position == 0
                    || data.get(position - 1).getDaysToNow() != model
                    .getDaysToNow()) {
                holder.dayLayout.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dayLayout.setVisibility(View.INVISIBLE);
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
            // Overrides the divider set just above: it stays hidden while the next row has the
            // same day count, so it appears only after the last row of a group.
            if (position != data.size() - 1
                    && data.get(position + 1).getDaysToNow() == model
                    .getDaysToNow()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // set head
            String avatar = model.getAvatar();
            final ImageView headImage = holder.head;
            final TextView finalLast = holder.lastName;
            final String finalName = model.getName();
            final String finalMobile = model.getMobile();
            // The tag records which mobile this view is waiting on; it is null when an avatar URL
            // is used, so a late local head-image callback for a recycled view is ignored.
            headImage.setTag(TextUtils.isEmpty(avatar) ? finalMobile : null);
            if (!TextUtils.isEmpty(avatar)) {
                holder.lastName.setVisibility(View.INVISIBLE);
                // Hides the initial letter while the remote avatar loads; the error callback
                // restores it.
                PicassoCache.getPicasso().load(avatar)
                        .placeholder(R.mipmap.ic_defalut_header)
                        .error(R.mipmap.ic_defalut_header)
                        .into(holder.head, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                finalLast.setVisibility(View.VISIBLE);
                                // On failure, falls back to a colour block derived from the name
                                // plus its last character in upper case.
                                headImage.setImageDrawable(new ColorDrawable(Tools.getRandomColor(finalName)));
                                if (!TextUtils.isEmpty(finalName)) {
                                    finalLast.setText(finalName.toUpperCase().substring(finalName.length() - 1));
                                } else {
                                    finalLast.setText("");
                                }
                            }
                        });
            } else {
                holder.lastName.setVisibility(View.VISIBLE);
                // Cancels any Picasso load still pending for this recycled ImageView so it cannot
                // replace the fallback below.
                PicassoCache.getPicasso().cancelRequest(holder.head);
                holder.head.setImageDrawable(new ColorDrawable(Tools.getRandomColor(name)));
                if (!TextUtils.isEmpty(name)) {
                    holder.lastName.setText(name.toUpperCase().substring(
                            name.length() - 1));
                } else {
                    holder.lastName.setText("");
                }

                if (!TextUtils.isEmpty(model.getMobile())) {
                    // Asks HeadReadUtil for a head image keyed by mobile number; the callback may
                    // arrive after this view has been rebound.
                    headReadUtil.displayHead(model.getMobile(),
                            new HeadReadUtil.OnHeadLoaded() {
                                @Override
                                public void onLoaded(Bitmap bitmap,
                                                     String phone) {
                                    // Applies the bitmap only if the view is still tagged with
                                    // this mobile, then hides the initial letter it covers.
                                    if (null != bitmap && finalMobile.equals(headImage.getTag())) {
                                        headImage.setImageBitmap(bitmap);
                                        finalLast.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Per-row cache of child views stored as the row view's tag.
     */
    private class Holder {
        TextView title;
        TextView name;
        TextView lastName;
        TextView content;
        TextView dayLeft;
        TextView days;
        TextView dayRight;
        TextView calendarTxt;
        TextView lunarCalendarTxt;
        ImageView head;
        ImageView calendarImage;
        ImageView lunarCalendarImage;
        ListView couponList;
        View titleLayout;
        View dayLayout;
        View couponLayout;
        View dividerView;
        View calendarLayout;
        View singleLayout;
        ImageView singleCalendarImage;
        TextView singleCalendarText;
        ImageView singleLunarCalendarImage;
        TextView singleLunarCalendarText;
        String cacheTitle = "";
        int cacheDays2Now = -10000;
        boolean hasShowCoupon = false;
    }

    private void showCoupon(Holder holder, final int position) {
        // Only one row gets the coupon adapter; the coupon section is hidden there when no coupons
        // have been set yet.
        if (position == couponPosition) {
            if (null == couponAdapter.getData()
                    || couponAdapter.getData().size() == 0)
                holder.couponLayout.setVisibility(View.GONE);
            else
                holder.couponLayout.setVisibility(View.VISIBLE);
            holder.couponList.setAdapter(couponAdapter);
            holder.couponList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            try {
                                // This position is the coupon index within the inner list and
                                // shadows the outer row position; the coupon URL is passed as the
                                // "href" extra.
                                Intent i = new Intent(context,
                                        ReceiveCouponActivity.class);
                                i.putExtra("href", couponAdapter.getData()
                                        .get(position).getUrl());
                                fragment.startActivityWithAnimation(i, 2007, 1);
                            } catch (Exception e) {
                            }
                        }
                    });
            holder.couponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Detaches the adapter from recycled rows so the coupon list shows only at
            // couponPosition.
            holder.couponList.setAdapter(null);
            holder.couponLayout.setVisibility(View.GONE);
        }
    }

    private void showCalendar(Holder holder, GiftNoticeModel model, int position) {
        // Only the last row of a day group shows a calendar block, summarising every item in that
        // group.
        if (position != data.size() - 1 && data.get(position + 1)
                .getDaysToNow() == model.getDaysToNow()) {
            holder.calendarLayout.setVisibility(View.GONE);
            holder.singleLayout.setVisibility(View.GONE);
        } else {
            holder.calendarLayout.setVisibility(View.VISIBLE);
            // find data
            boolean needCalendar = false;
            boolean needLunarCalendar = false;
            // date_type 1 marks the solar calendar icon as active and 2 marks the lunar one; a
            // group can activate both.
            List<GiftNoticeModel> temList = sortMap.get(model.getDaysToNow());
            for (int i = 0; i < temList.size(); i++) {
                if (temList.get(i).getDate_type() == 1)
                    needCalendar = true;
                else if (temList.get(i).getDate_type() == 2)
                    needLunarCalendar = true;
            }

            // deal with view
            if (needLunarCalendar) {
                holder.lunarCalendarImage
                        .setImageResource(R.mipmap.icon_calendar_nular);
                holder.lunarCalendarTxt.setTextColor(0xFF656565);
            } else {
                holder.lunarCalendarImage
                        .setImageResource(R.mipmap.icon_calendar_nar_unchecked);
                holder.lunarCalendarTxt.setTextColor(0xFFD8D8D8);
            }
            if (needCalendar) {
                holder.calendarImage.setImageResource(R.mipmap.icon_calendar);
                holder.calendarTxt.setTextColor(0xFF656565);
            } else {
                holder.calendarImage
                        .setImageResource(R.mipmap.icon_calendar_unchecked);
                holder.calendarTxt.setTextColor(0xFFD8D8D8);
            }

            // A null result from LunarCalendar becomes empty text, so a recycled label never keeps
            // an old value.
            String lunarTxt = LunarCalendar.getMonthDayName(model.getGift_time());// 农历
            if (null == lunarTxt)
                lunarTxt = "";
            holder.lunarCalendarTxt.setText(lunarTxt);

            String calendarTxt = null;
            try {
                // A gift_time that fails to parse leaves the solar label empty instead of failing
                // the row.
                calendarTxt = simpleDateFormatNoYear.format(simpleDateFormat
                        .parse(model.getGift_time()));
            } catch (Exception e) {
            }
            if (null == calendarTxt)
                calendarTxt = "";
            holder.calendarTxt.setText(calendarTxt);

            // when need single
            int now = model.getDaysToNow();
            // A group of one row has a day count that differs from both neighbours; the ends of
            // the list compare against -10000.
            int last = (0 == position) ? -10000 : data.get(position - 1)
                    .getDaysToNow();
            int next = (data.size() == position + 1) ? -10000 : data.get(position + 1).getDaysToNow();
            if (now != last && now != next) {
                holder.singleLayout.setVisibility(View.VISIBLE);
                holder.calendarLayout.setVisibility(View.GONE);
                // The single-row layout highlights exactly one calendar, solar when date_type 1 is
                // present and lunar otherwise.
                if (needCalendar) {
                    holder.singleCalendarImage
                            .setImageResource(R.mipmap.icon_calendar);
                    holder.singleCalendarText.setText(calendarTxt);
                    holder.singleCalendarText.setTextColor(0xFF656565);
                    holder.singleLunarCalendarImage
                            .setImageResource(R.mipmap.icon_calendar_nar_unchecked);
                    holder.singleLunarCalendarText.setText(lunarTxt);
                    holder.singleLunarCalendarText.setTextColor(0xFFD8D8D8);
                } else {
                    holder.singleCalendarImage
                            .setImageResource(R.mipmap.icon_calendar_unchecked);
                    holder.singleCalendarText.setText(calendarTxt);
                    holder.singleCalendarText.setTextColor(0xFFD8D8D8);
                    holder.singleLunarCalendarImage
                            .setImageResource(R.mipmap.icon_calendar_nular);
                    holder.singleLunarCalendarText.setText(lunarTxt);
                    holder.singleLunarCalendarText.setTextColor(0xFF656565);
                }
            } else {
                holder.singleLayout.setVisibility(View.GONE);
                holder.calendarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Buckets by day count: above 90, above 30, above 7, and everything else including past dates.
     * Example: 45 days falls in the second bucket, since it is not above 90 but is above 30.
     */
    public String getTitle(GiftNoticeModel model) {
        String title;
        if (null == model)
            title = "";
        else {
            int days = model.getDaysToNow();
            title = days > 90 ? "三月后" : (days > 30 ? "三月内" : (days > 7 ? "一月内" : "一周内"));
        }
        return title;
    }

    /**
     * Backs the single embedded coupon ListView; its data comes only through setCouponData.
     */
    private class CouponAdapter extends BaseAdapter {
        private List<CouPonModel> couponList;

        @Override
        public int getCount() {
            return null == couponList ? 0 : couponList.size();
        }

        /**
         * Refreshes only the inner list; setCouponData also refreshes the outer rows so the coupon
         * section's visibility is recomputed.
         */
        public void setData(List<CouPonModel> couponList) {
            this.couponList = couponList;
            CouponAdapter.this.notifyDataSetChanged();
        }

        public List<CouPonModel> getData() {
            return couponList;
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.coupon_list_item, null);
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.time = (TextView) convertView.findViewById(R.id.time);
                vh.content = (TextView) convertView.findViewById(R.id.content);
                vh.goods_type = (TextView) convertView
                        .findViewById(R.id.goods_type);
                vh.money = (TextView) convertView.findViewById(R.id.money);
                vh.bottom = (TextView) convertView.findViewById(R.id.bottom);
                vh.is_sel = (ImageView) convertView.findViewById(R.id.is_sel);
                vh.sel_layout = (LinearLayout) convertView
                        .findViewById(R.id.sel_layout);
                convertView.setTag(vh);
                // The background is set once at inflation, and recycled views keep it.
                convertView.findViewById(R.id.layout).setBackgroundColor(0xFFF7F7F7);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            CouPonModel couponModel = couponList.get(position);
            // Each text field falls back to empty text, except the title, which uses a fixed
            // default label, so recycled views never show a previous coupon's values.
            if (!TextUtils.isEmpty(couponModel.getName()))
                vh.title.setText(couponModel.getName());
            else
                vh.title.setText("红包");
            if (!TextUtils.isEmpty(couponModel.getTime_title()))
                vh.time.setText(couponModel.getTime_title());
            else
                vh.time.setText("");
            if (!TextUtils.isEmpty(couponModel.getMin_title()))
                vh.content.setText(couponModel.getMin_title());
            else
                vh.content.setText("");
            if (!TextUtils.isEmpty(couponModel.getScope_name()))
                vh.goods_type.setText(couponModel.getScope_name());
            else
                vh.goods_type.setText("");
            if (!TextUtils.isEmpty(couponModel.getPar_value()))
                vh.money.setText(couponModel.getPar_value());
            else
                vh.money.setText("");
            vh.bottom.setVisibility(View.VISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView title, time, content, goods_type, money, bottom;
            ImageView is_sel;
            LinearLayout sel_layout;
        }
    }

    /**
     * Coupons can arrive before or after notice data; the outer refresh re-runs showCoupon on the
     * hosting row.
     */
    public void setCouponData(List<CouPonModel> couPonModelList) {
        couponAdapter.setData(couPonModelList);
        notifyDataSetChanged();
    }
}
