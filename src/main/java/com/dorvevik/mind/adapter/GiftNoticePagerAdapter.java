/*
 * Supplies ViewPager pages for a list of GiftNoticeModel items, one inflated item_home_title view
 * per page. instantiateItem binds the bottom panel, then the title, then the images, and adds the
 * view to the container. That view is also the page key: isViewFromObject matches it by identity
 * and destroyItem removes it. An entry with a negative uid shows only its background picture.
 * Other entries also get a name, a days-left label and a head image built from an avatar, a
 * relation or scene icon, or a letter on a palette colour.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiftNoticePagerAdapter extends PagerAdapter {

    private Context context;
    private List<GiftNoticeModel> gifts;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat( "MM月dd日");

    public GiftNoticePagerAdapter(Context context) {
        this.context = context;
    }

    public List<GiftNoticeModel> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftNoticeModel> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added explicitly below, so each page has
        // exactly one addView that destroyItem's removeView undoes.
        View itemView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_home_title, container, false);

        GiftNoticeModel item = gifts.get(position);
        bindBottomLayout(itemView, item);
        bindTitle(itemView, item);
        bindImages(itemView, item);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void bindTitle(View view, GiftNoticeModel item) {
        // Only entries with uid 0 or more get title text; negative-uid pages also have their
        // bottom layout hidden by bindBottomLayout.
        if (item.getUid() >= 0) {
            TextView nameView = (TextView) view.findViewById(R.id.item_home_title_name);
            TextView dateView = (TextView) view.findViewById(R.id.item_home_title_date);
            TextView daysLeftView = (TextView) view.findViewById(R.id.item_home_title_left_days);

            String name = item.getName();
            item.getGift_time();
            int daysLeft = item.getBetweenDay();
            nameView.setText(name + item.getScene_name());
            int color=ContextCompat.getColor(view.getContext(),R.color.c1);
            // Red is the colour for the 今天 and 明天 labels; longer waits switch the base colour to
            // grey and colour only the number.
            daysLeftView.setTextColor(0xFFFF3A48);


            if (daysLeft == 0)
                daysLeftView.setText("今天");
            else {
                if (daysLeft == 1)
                    daysLeftView.setText("明天");
                else {
                    // For 5 the text is 5天后 and the spans run from 0 to length minus 2, covering
                    // just the 5, which is drawn in colour c1 at a larger size. For 12 they cover
                    // 12, and the two-character suffix stays grey.
                    String rightData = daysLeft + "天后";
                    daysLeftView.setTextColor(0xFF555555);
                    try {
                        SpannableString ss = new SpannableString(rightData);
                        ss.setSpan(new ForegroundColorSpan(color), 0, rightData.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                        ss.setSpan(new AbsoluteSizeSpan(17, true), 0, rightData.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小（true表示前面的字体大小单位为dip，false表示前面的字体大小单位为px）
                        daysLeftView.setText(ss);
                    } catch (Exception e) {
                        // If building the spans throws, the label is blanked rather than left
                        // showing the text from a previous bind.
                        daysLeftView.setText("");
                    }
                }
            }
        }
    }

    /**
     * 是否全是汉字
     */
    private boolean isAllChinese(String word) {
        // Null or empty input returns false; otherwise each character must pass containsChinese,
        // so a single Latin letter or space makes the result false.
        if (!TextUtils.isEmpty(word)) {
            char[] chs = word.toCharArray();
            for (char ch : chs) {
                if (!containsChinese(ch + "")) return false;
            }
            return true;
        } else return false;

    }

    private void bindImages(View view, GiftNoticeModel item) {
        ImageView bgView = (ImageView) view.findViewById(R.id.item_home_title_bg);
        ImageView headView = (ImageView) view.findViewById(R.id.item_home_title_head);
        TextView letterView = (TextView) view.findViewById(R.id.item_home_title_last_name);
        if (item.getUid() < 0) { //广告图
            // A negative-uid entry with no URL is only logged, and bgView is left without an
            // image.
            if (!TextUtils.isEmpty(item.getUrl())){
                ImageLoader.displayScaledWithPlaceholders(item.getUrl(), bgView, R.mipmap.icon_default_banner, R.mipmap.icon_default_banner);
            }
            else {
                Logger.log("zb","首页-广告没有图片链接");
            }

        } else {
            // A regular entry with no index image leaves the background untouched.
            if (!TextUtils.isEmpty(item.getIndexImage())){
                ImageLoader.displayScaledWithPlaceholders(item.getIndexImage(), bgView, R.mipmap.icon_default_banner, R.mipmap.icon_default_banner);
            }

        }

        if (item.getUid() >= 0) {
            // Without an avatar the head comes from icons. The letter is computed up front but
            // stays hidden unless the palette-colour fallback is used.
            if (TextUtils.isEmpty(item.getAvatar())) {
                letterView.setVisibility(View.INVISIBLE);
                letterView.setText(firstLetter(item.getName()));
                // Scene 1 looks up an icon by relation, other scenes look one up by scene, and a
                // result of 0 from either lookup means there is no icon.
                if (1 == item.getScene()) {
                    if (AppUtils.getRelationIcon(item.getRelation()) != 0) {
                        headView.setImageResource(AppUtils.getRelationIcon(item.getRelation()));
                    } else {
                        headView.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(item.getId())));
                        letterView.setVisibility(View.VISIBLE);
                        // When the palette fallback has no letter to show, scene 1 uses its
                        // default icon instead of a blank coloured square.
                        if (TextUtils.isEmpty(letterView.getText().toString())) {
                            headView.setImageResource(R.mipmap.icon_scene_1_default);
                        }
                    }
                } else {
                    if (AppUtils.getSceneIcon(item.getScene()) != 0) {
                        headView.setImageResource(AppUtils.getSceneIcon(item.getScene()));
                    } else {
                        headView.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(item.getId())));
                        letterView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                letterView.setVisibility(View.INVISIBLE);
                ImageLoader.displayThumbnail(item.getAvatar(), headView, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
            }
        }
    }

    private void bindBottomLayout(View view, GiftNoticeModel item) {
        RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.item_home_title_bottom_layout);
        if (item.getUid() < 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            // A new drawable is built on each bind: white at alpha 0xCC, with 6dp corners
            // converted to pixels for the device.
            GradientDrawable bottomLayoutDrawable = new GradientDrawable();
            bottomLayoutDrawable.setColor(0xCCFFFFFF);
            bottomLayoutDrawable.setCornerRadius(AppUtils.dpToPx(6, view.getContext()));
            bottomLayout.setBackgroundDrawable(bottomLayoutDrawable);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 获得每个礼物ImageView上面的文本 */
    private String firstLetter(String name) {
        // For an all-Han name the result is its last character. Otherwise it is the first
        // character if that is Han, or that character upper-cased if it is an ASCII letter or
        // digit, and empty in any other case. For example, "x1" gives "X" and "#a" gives "".
        String letter = "";
        if (!TextUtils.isEmpty(name)) {
            if (isAllChinese(name))
                letter = name.substring(name.length() - 1, name.length());//判断名字是否全是汉字
            else {
                char[] chs = name.toCharArray();
                char ch = chs[0];
                if (containsChinese(ch + "")) {
                    letter = ch + "";
                } else {
                    if ((ch + "").matches("[a-zA-Z0-9]")) letter = (ch + "").toUpperCase();
                }
            }

        }
        return letter;
    }

    // 是否包含汉字
    private static boolean containsChinese(String s) {
        // The range U+4E00 to U+9FA5 is the main CJK Unified Ideographs block; find succeeds if
        // any character of s falls inside it.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(s);
        return m.find();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so setGifts' notifyDataSetChanged
        // destroys and re-instantiates all pages instead of keeping old views.
        return POSITION_NONE;
    }
}
