/*
 * Fills a ViewPager with one notice page per GiftNoticeModel. Each page shows an avatar, a
 * coloured hint sentence about the gift date, a scene background and up to two buttons that open
 * goods-group URLs. instantiateItem builds a page and returns the page view itself as its key,
 * which isViewFromObject and destroyItem rely on. getHintText gets a day count from getDays2Today,
 * which parses the gift date with the shared SimpleDateFormat, then picks wording from getDaysName
 * and sets the colour spans. setData swaps the list, and because getItemPosition always answers
 * POSITION_NONE, the pager rebuilds every page.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.home.GoodsGroup;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 轮播适配器
 */
public class NoticeAutoScrollAdapter extends PagerAdapter {

    private Context context;
    private List<GiftNoticeModel> data;

    public NoticeAutoScrollAdapter(Context context, List<GiftNoticeModel> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * data stays null here; getCount reports 0 until setData supplies a list.
     */
    public NoticeAutoScrollAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The list is held by reference. notifyDataSetChanged, combined with POSITION_NONE below,
     * makes the pager recreate its pages from this list.
     */
    public void setData(List<GiftNoticeModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every existing page is gone. After a data change,
        // each page is therefore destroyed and instantiated again instead of keeping stale
        // content.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching it to the container; it is added explicitly near
        // the end of this method.
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_home_notice, container, false);
        ImageView backImage = (ImageView) v
                .findViewById(R.id.item_home_notice_back);
        CircleImageView headImage = (CircleImageView) v
                .findViewById(R.id.item_home_notice_head);
        TextView hint = (TextView) v.findViewById(R.id.item_home_notice_hint);

        final TextView lastName = (TextView) v.findViewById(R.id.item_home_notice_char);

        final View btnLayout = v.findViewById(R.id.item_home_notice_btn_layout);

        final GiftNoticeModel model = data.get(position);

        // Avatar order: the model's avatar URL through Picasso, else a contact photo looked up by
        // mobile number, else a colour derived from the name with the name's last character drawn
        // on top in upper case. Example: the name "mia" gives the letter "A".
        if (TextUtils.isEmpty(model.getAvatar())) {
            lastName.setVisibility(View.VISIBLE);
            headImage.setImageResource(R.mipmap.ic_defalut_header);
            Bitmap b = Tools.getAvatarByNumber(context.getContentResolver(),
                    model.getMobile());
            if (b == null) {
                String name = model.getName();
                headImage.setImageDrawable(new ColorDrawable(Tools
                        .getRandomColor(name)));
                // An empty or null name gives an empty letter instead of reaching substring.
                if (!TextUtils.isEmpty(name)) {
                    name = name.toUpperCase();
                    String last = name.substring(name.length() - 1);
                    lastName.setText(last);
                } else {
                    lastName.setText("");
                }

            } else {
                headImage.setImageBitmap(b);
                lastName.setVisibility(View.INVISIBLE);
            }
        } else {
            lastName.setVisibility(View.INVISIBLE);

            // The placeholder shows while the image loads and the error image shows on failure.
            // Tagging the request with the context lets Picasso pause or cancel it together with
            // other requests made under that tag.
            PicassoCache.getPicasso().load(model.getAvatar()).placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head)
                    .tag(context).into(headImage);
        }

        hint.setText(getHintText(model));
        setNoticeBack(backImage, model.getScene());



        // Both buttons first get default styling and labels. The first is white with a 1dp red
        // outline, the second solid red with white text, both with 2dp corners. Goods-group titles
        // replace the labels when groups exist.
        Button btn1 = (Button) v.findViewById(R.id.home_notice_button1);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setCornerRadius(Tools.DPtoPX(2, context));
        gd.setStroke(Tools.DPtoPX(1, context), 0xffe13636);
        gd.setColor(0xffffffff);
        btn1.setBackgroundDrawable(gd);
        btn1.setTextColor(0xffe13636);
        btn1.setText("送鲜花");


        Button btn2 = (Button) v.findViewById(R.id.home_notice_button2);
        GradientDrawable gd1 = new GradientDrawable();// 创建drawable
        gd1.setCornerRadius(Tools.DPtoPX(2, context));
        gd1.setColor(0xffe13636);
        btn2.setBackgroundDrawable(gd1);
        btn2.setTextColor(0xffffffff);
        btn2.setText("送礼物");

        final ArrayList<GoodsGroup> btnGo = model.getGoodsGroups();
        // With no groups the whole button row is hidden. Otherwise the first group drives the
        // first button, and a null first entry hides that button.
        if (btnGo == null || btnGo.size() == 0) {
            btnLayout.setVisibility(View.GONE);
        } else {
            btnLayout.setVisibility(View.VISIBLE);
            final GoodsGroup gg1 = btnGo.get(0);
            if (gg1 != null) {
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(gg1.getTitle());
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception is swallowed, including a ClassCastException when the
                        // context isn't a BaseFragmentActivity, so the tap then does nothing.
                        try {
                            ((BaseFragmentActivity) context).nativeActivity(context,
                                    gg1.getUrl());
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                btn1.setVisibility(View.GONE);
            }

            // The second button is bound only when a second group exists.
            if (btnGo.size() > 1) {
                final GoodsGroup gg2 = btnGo.get(1);

                if (gg2 != null) {
                    btn2.setVisibility(View.VISIBLE);
                    btn2.setText(gg2.getTitle());
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ((BaseFragmentActivity) context).nativeActivity(context,
                                        gg2.getUrl());
                            } catch (Exception e) {
                            }

                        }
                    });
                } else {
                    btn2.setVisibility(View.GONE);
                }

            }
        }


        // This view is also the key that isViewFromObject compares by identity.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Scene ids 1 to 11 each pick a background image; any other id, including 0 or a negative
     * value, gets a fully transparent drawable.
     */
    private void setNoticeBack(ImageView imageView, int id) {
        switch (id) {
            case 1:
                imageView.setImageResource(R.mipmap.icon_notice_bg_01);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.icon_notice_bg_02);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.icon_notice_bg_03);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.icon_notice_bg_04);
                break;
            case 5:
                imageView.setImageResource(R.mipmap.icon_notice_bg_05);
                break;
            case 6:
                imageView.setImageResource(R.mipmap.icon_notice_bg_06);
                break;
            case 7:
                imageView.setImageResource(R.mipmap.icon_notice_bg_07);
                break;
            case 8:
                imageView.setImageResource(R.mipmap.icon_notice_bg_08);
                break;
            case 9:
                imageView.setImageResource(R.mipmap.icon_notice_bg_09);
                break;
            case 10:
                imageView.setImageResource(R.mipmap.icon_notice_bg_10);
                break;
            case 11:
                imageView.setImageResource(R.mipmap.icon_notice_bg_11);
                break;
            default:
                imageView.setImageDrawable(new ColorDrawable(0x00ffffff));
        }
    }

    /**
     * One formatter is reused by every getDays2Today call. SimpleDateFormat holds mutable state,
     * so those calls must not run on several threads at once.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * The sentence depends on the day count and on whether uid is 0. A uid of 0 uses the name
     * alone, while any other uid appends "的" and the scene name. The day part is coloured red and
     * the name orange.
     */
    public SpannableString getHintText(GiftNoticeModel model) {
        SpannableString builder;

        int days = getDays2Today(model.getGift_time());

        // A negative count, meaning the date has passed or could not be parsed, drops the day
        // phrase entirely and colours only the name.
        if (days < 0) {
            if (model.getUid() == 0) {
                builder = new SpannableString(model.getName());
                builder.setSpan(new ForegroundColorSpan(0xffef8114), 0,
                        model.getName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder = new SpannableString(model.getName() + "的"
                        + model.getScene_name());
                builder.setSpan(new ForegroundColorSpan(0xffef8114), 0,
                        model.getName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (model.getUid() == 0) {
                if (days <= 2) {
                    String dayName = getDaysName(days);
                    String result = dayName + "是" + model.getName();
                    builder = new SpannableString(result);
                    builder.setSpan(new ForegroundColorSpan(0xffe13636), 0,
                            dayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The orange span starts one past the day word to skip "是". With no scene
                    // suffix in this case, it runs to the end of the result, which is the end of
                    // the name.
                    builder.setSpan(
                            new ForegroundColorSpan(0xffef8114),
                            dayName.length() + 1,
                            result.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String str1 = "";
                    String str2 = " 天后是";
                    String result = str1 + days + str2
                            + model.getName();
                    builder = new SpannableString(result);

                    // Example: a count of 15 and a three-character name give "15 天后是" plus the
                    // name. Red covers 0 to 2, the digits. Orange covers 6 to 9, because " 天后是" is
                    // four characters long.
                    builder.setSpan(new ForegroundColorSpan(0xffe13636),
                            str1.length(), str1.length()
                                    + String.valueOf(days).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new ForegroundColorSpan(0xffef8114), str1.length()
                                    + String.valueOf(days).length()
                                    + str2.length(), str1.length()
                                    + String.valueOf(days).length()
                                    + str2.length()
                                    + model.getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (days <= 2) {
                    String dayName = getDaysName(days);
                    String result = dayName + "是" + model.getName() + "的"
                            + model.getScene_name();
                    builder = new SpannableString(result);

                    builder.setSpan(new ForegroundColorSpan(0xffe13636), 0,
                            dayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The orange span here ends right after the name, so "的" and the scene name
                    // keep the default text colour.
                    builder.setSpan(
                            new ForegroundColorSpan(0xffef8114),
                            dayName.length() + 1,
                            dayName.length() + 1 + model.getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String str1 = "";
                    String str2 = " 天后是";
                    String str3 = "的";
                    String result = str1 + days + str2 + model.getName() + str3
                            + model.getScene_name();
                    builder = new SpannableString(result);

                    builder.setSpan(new ForegroundColorSpan(0xffe13636),
                            str1.length(), str1.length()
                                    + String.valueOf(days).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new ForegroundColorSpan(0xffef8114), str1.length()
                                    + String.valueOf(days).length()
                                    + str2.length(), str1.length()
                                    + String.valueOf(days).length()
                                    + str2.length()
                                    + model.getName().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    /**
     * Only 0, 1 and 2 have a name; every other count maps to an empty string. getHintText calls
     * this only for counts 0 to 2.
     */
    private String getDaysName(int days) {
        String s;
        if (days < 0) {
            s = "";
        } else {
            switch (days) {
                case 0:
                    s = "今天";
                    break;
                case 1:
                    s = "明天";
                    break;
                case 2:
                    s = "后天";
                    break;
                default:
                    s = "";
            }
        }

        return s;
    }

    private int getDays2Today(String date) {
        // The method returns -1 for a past date and for any parse failure, including a null date,
        // because the catch swallows the exception.
        int result = -1;

        try {
            // The target is moved to 23:59:59 local time on its date, so any moment during that
            // day still counts as 0 days left instead of going negative.
            Date target = simpleDateFormat.parse(date);
            target.setHours(23);
            target.setMinutes(59);
            target.setSeconds(59);

            Date now = new Date();
            long duration = target.getTime() - now.getTime();
            if (duration < 0) {

            } else if (duration == 0) {
                result = 0;
            } else {
                // The int cast truncates to whole days. Example: if the gift date is tomorrow and
                // it is now 10:00, about 38 hours remain, giving 1. If the gift date is today,
                // about 14 hours remain, giving 0.
                result = (int) (duration / 1000.0 / 60 / 60 / 24);
            }
        } catch (Exception e) {
        }

        return result;
    }
}
