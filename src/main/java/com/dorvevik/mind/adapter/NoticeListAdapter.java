/*
 * Feeds a ListView with gift-reminder rows, one row per GiftNoticeModel, plus optional extra rows
 * when the header or footer flags are set. getView inflates or reuses a row, maps the list
 * position to a notice (null for extra rows), then runs bindItem, bindDays and bindTags to fill
 * name, avatar, countdown, date and tag chips. Each model's swipeOpen flag is shared state between
 * the swipe delegate, closeOtherSwipes and clearSwipeStates, so at most one row stays swiped open
 * across view recycling. Row clicks open a web page, and the swipe-revealed mark button toggles
 * the importance flag through the API. Extra-row buttons and mark changes are reported through
 * OnNoticeActionListener.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.MarkImportant;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.widget.OverridSwipeLayout.BGASwipeItemLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NoticeListAdapter extends BaseAdapter {
    /**
     * Callback for the hosting screen. onItemAction receives 1 or 3 from the add and trash buttons
     * of the first extra row (header at position 0), and 2 or 4 from those of any other
     * null-notice row. onMarkChanged(true) follows every successful importance toggle.
     */
    public interface OnNoticeActionListener{
        public void onItemAction(int type);
        public void onMarkChanged(boolean isRefresh);
    }

    /**
     * Holder of the row most recently bound; getView overwrites it on every call, so it is only
     * meaningful inside that call.
     */
    private ViewHolder holder;
    /**
     * Backing data; may be null until setNotices is called, which getCount and getView both
     * tolerate.
     */
    private List<GiftNoticeModel> notices;
    private boolean showHeader = false;
    private boolean showFooter = false;
    private Context context;
    /**
     * Parses the gift_time string of a notice, which must be in year-month-day form for
     * formatDateLabel to produce a label.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Renders the parsed date as month and day with Chinese unit characters and no leading zeros.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("M月d日");
    private OnNoticeActionListener listener;
    private com.dorvevik.mind.util.ContextHelper appHelper;
    BaseFragmentActivity activity;
    /**
     * The context must be a BaseFragmentActivity, since the cast here throws otherwise; the
     * activity is later used for login state, the current user, toasts and starting the web view
     * screen.
     */
    public NoticeListAdapter(Context context) {
        this.context = context;
        appHelper = new com.dorvevik.mind.util.ContextHelper(context);
        activity = (BaseFragmentActivity) context;
    }

    /**
     * Builds an HTML snippet: the month/day text, then a grey "/ " followed by whatever
     * DateUtil.getDateSuffix returns for the raw string (omitted when empty). If parsing throws,
     * the exception is swallowed and the empty string is returned, so the date view simply shows
     * nothing.
     */
    private String formatDateLabel(String txt) {
        String ret = "";
        try {
            Date date = isoDateFormat.parse(txt);
            ret = displayDateFormat.format(date);
            ret += " <font color=\"#999999\">/ ";
            String starName = com.dorvevik.mind.util.DateUtil.getDateSuffix(txt);
            if (!TextUtils.isEmpty(starName)) {
                ret += starName;
            }
            ret += "</font>";
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Collapses every row after a successful mark toggle: clears each model's swipeOpen flag and
     * redraws, and getView then closes any swipe layout whose notice is no longer flagged open.
     * Requires notices to be non-null.
     */
    private void clearSwipeStates(){
        for (int i = 0; i < notices.size(); i++) {
            GiftNoticeModel m = getNotice(i);
            if (m.isSwipeOpen()) {
                m.setSwipeOpen(false);
            }
        }
        NoticeListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Invoked when a row finishes opening: every other notice (compared by id) loses its open
     * flag, and the redraw makes getView close those rows' swipe layouts, leaving only otherN
     * open.
     */
    private void closeOtherSwipes(GiftNoticeModel otherN) {
        for (int i = 0; i < notices.size(); i++) {
            GiftNoticeModel m = getNotice(i);
            if (m.getId() != otherN.getId() && m.isSwipeOpen()) {
                m.setSwipeOpen(false);
            }
        }
        NoticeListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Fills the countdown column. Null notices (extra rows) hide all three date views; both
     * branches do the same. Visibility is reset to VISIBLE first because recycled rows may carry
     * GONE from a previous placeholder.
     */
    private void bindDays(GiftNoticeModel notice, ViewHolder holder, int pos) {
        if (notice == null) {
            if (showHeader && pos == 0) {
                holder.dateView.setVisibility(View.GONE);
                holder.daysView.setVisibility(View.GONE);
                holder.daysHintView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.GONE);
                holder.daysView.setVisibility(View.GONE);
                holder.daysHintView.setVisibility(View.GONE);
            }
            return;
        }
        holder.dateView.setVisibility(View.VISIBLE);
        holder.daysView.setVisibility(View.VISIBLE);
        holder.daysHintView.setVisibility(View.VISIBLE);
        holder.daysHintView.setText("天后");

        int days = notice.getBetweenDay();

        // Colour is reset to c1 on every bind so a recycled row that used c2 for a distant date
        // does not keep it.
        holder.daysView.setTextColor(context.getResources().getColor(R.color.c1));
        // Cases traced with getBetweenDay: -3 shows the past label; 45 shows "45" in c2 plus the
        // hint; 12 shows "12" in c1 plus the hint; 1 hides the hint and shows the tomorrow word; 0
        // hides the hint and shows the today word.
        if (days < 0) {
            holder.daysView.setText("已过");
        } else if (days > 1) {
            if (days > 30) {
                holder.daysView.setTextColor(context.getResources().getColor(R.color.c2));
            }
            holder.daysView.setText(days + "");
        } else if (days > 0) {
            holder.daysHintView.setVisibility(View.GONE);
            holder.daysView.setText("明天");
        } else {
            holder.daysHintView.setVisibility(View.GONE);
            holder.daysView.setText("今天");
        }

        holder.dateView.setText(Html.fromHtml(formatDateLabel(notice.getGift_time())));
    }

    /**
     * Picks the single character drawn over a coloured avatar. An all-Chinese name yields its last
     * character; otherwise the first character is used if it is Chinese or alphanumeric (letters
     * uppercased, so "bob" gives "B"), and anything else, such as a leading "#", yields "". Null
     * or empty input yields "".
     */
    private String getFirstLetter(String s) {
        String result = "";

        if (TextUtils.isEmpty(s)) {
            return result;
        }

        if (isAllChinese(s)) {
            result = s.substring(s.length() - 1, s.length());
        } else {
            char[] c = s.toCharArray();
            String temp = c[0] + "";
            if (containsChinese(temp)) {
                result = temp;
            } else if (temp.matches("[a-zA-Z0-9]")) {
                result = temp.toUpperCase();
            }
        }

        return result;
    }

    /**
     * Fills name, scene line, avatar, badges and row background. Null notices become fixed
     * placeholder rows with add and trash buttons and swiping disabled; real notices enable
     * swiping and hide those buttons. Every visibility is set explicitly on each path because rows
     * are recycled between both kinds.
     */
    private void bindItem(GiftNoticeModel notice, final ViewHolder holder, int pos) {

        // The crown appears only for a real notice with a positive scene and uid 0.
        if (notice !=null && notice.getScene()>0 && notice.getUid() == 0){
            holder.crownImage.setVisibility(View.VISIBLE);
        }else{
            holder.crownImage.setVisibility(View.GONE);
        }

        // Backgrounds alternate by raw list position, c12 on even rows and c11 on odd rows, header
        // included.
        if (pos % 2 == 0) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.c12));
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.c11));
        }

        // The first branch serves position 0 while the header is shown; every other null row falls
        // into the else branch. The two differ only in the label, the relation icon index (1
        // versus 2) and the action codes sent to the listener.
        if (notice == null) {
            if (showHeader && pos == 0) {
                holder.swipeLayout.setSwipeAble(false);
                holder.lastWordView.setVisibility(View.GONE);
                holder.nameView.setText("爸爸");
                holder.sceneView.setText("生日还未添加哦");
                holder.trashImage.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.calendarImage.setVisibility(View.GONE);
                // A relation icon resource of 0 means none is defined, so the camera icon is shown
                // instead; the same check recurs below for the second placeholder and for real
                // notices.
                if (com.dorvevik.mind.util.AppUtils.getRelationIconRes(1) != 0) {
                    holder.headImage.setImageResource(com.dorvevik.mind.util.AppUtils.getRelationIconRes(1));
                } else {
                    holder.headImage.setImageResource(R.mipmap.icon_camera);
                }
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemAction(1);
                        }
                    }
                });
                holder.trashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemAction(3);
                        }
                    }
                });
            } else {
                holder.swipeLayout.setSwipeAble(false);
                holder.lastWordView.setVisibility(View.GONE);
                holder.nameView.setText("妈妈");
                holder.sceneView.setText("生日还未添加哦");
                holder.trashImage.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.calendarImage.setVisibility(View.GONE);
                if (com.dorvevik.mind.util.AppUtils.getRelationIconRes(2) != 0) {
                    holder.headImage.setImageResource(com.dorvevik.mind.util.AppUtils.getRelationIconRes(2));
                } else {
                    holder.headImage.setImageResource(R.mipmap.icon_camera);
                }
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemAction(2);
                        }
                    }
                });
                holder.trashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemAction(4);
                        }
                    }
                });
            }
        } else {
            holder.swipeLayout.setSwipeAble(true);
        	// An all-Chinese name is cut to 8 characters plus "...", so a 10-character name shows
        	// its first 8 followed by the ellipsis.
        	if(isAllChinese(notice.getName())){
        		if(notice.getName().length() > 8){
        			holder.nameView.setText(notice.getName().substring(0,8) +"...");
        		}else{
        			holder.nameView.setText(notice.getName());
        		}
        	} else {
        		// two non-Chinese characters count as one display unit
        		int chineseCount = countChinese(notice.getName());
        		// Mixed names are measured in display units: each Chinese character counts 1,
        		// every other character counts 1/2 (rounded down). Example: 3 Chinese and 14 other
        		// characters give 3 + 7 = 10 units, over the limit of 8.
        		int letterCount = notice.getName().length() - chineseCount;
        		int realSize = (letterCount / 2) + chineseCount;
        		if(realSize > 8){
        			int realChineseCount = chineseCount;
        			if(realChineseCount > 8){
        				realChineseCount = 8;
        			}
        			// The cut length fills the 8-unit budget with the Chinese characters first and
        			// two other characters per remaining unit. Continuing the example: 3 + (8 - 3)
        			// * 2 = 13, so the first 13 characters plus "..." are shown. A name of 20
        			// Latin letters gives 0 + 16, keeping 16. The cut counts characters from the
        			// start, not where the Chinese ones sit.
        			realChineseCount = realChineseCount + ((8 - realChineseCount) * 2);
        			holder.nameView.setText(notice.getName().substring(0,realChineseCount) +"...");
        		} else {
        			holder.nameView.setText(notice.getName());
        		}
        	}
            
            // The avatar letter is set before image loading but stays hidden; the fallback
            // branches below and the Picasso error callback read this text to decide whether a
            // coloured block with the letter can be shown.
            holder.lastWordView.setVisibility(View.GONE);
            holder.lastWordView.setText(getFirstLetter(notice.getName()));
            // A notice with uid 0 and scene 0 shows its holiday slogan; every other notice shows
            // its scene name.
            if (notice.getUid() == 0 && notice.getScene() == 0) {
                holder.sceneView.setText(notice.getHolidaySlogan());
            } else {
                holder.sceneView.setText(notice.getScene_name());
            }
            holder.trashImage.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            // The calendar badge marks notices whose date_type is 2.
            if (notice.getDate_type() == 2) {
                holder.calendarImage.setVisibility(View.VISIBLE);
            } else {
                holder.calendarImage.setVisibility(View.GONE);
            }

            String imageUrl = notice.getAvatar();
            // Final copies let the asynchronous Picasso callback reach the model and this row's
            // views after bindItem has returned.
            final GiftNoticeModel notice2 = notice;
            final ImageView headImageView = holder.headImage;
            final TextView lastWordText = holder.lastWordView;
            if (!TextUtils.isEmpty(imageUrl)) {
                // A fixed resize query is appended to the avatar URL; the default header image
                // covers both loading and failure, and onError then replaces it when a better
                // fallback exists.
                ImageLoader.getPicasso().load(imageUrl + "?imageView2/2/w/300/h/300").placeholder(R.mipmap.ic_defalut_header).error(R.mipmap.ic_defalut_header).into(holder.headImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Fallback order on failure: scene 1 uses the relation icon, other scenes
                        // the scene icon; when no icon exists, a colour derived from the notice id
                        // is drawn with the letter visible, unless the letter is empty, in which
                        // case the default header is shown.
                        if (1 == notice2.getScene()) {
                            if (com.dorvevik.mind.util.AppUtils.getRelationIconRes(notice2.getRelation()) != 0) {
                                headImageView.setImageResource(com.dorvevik.mind.util.AppUtils.getRelationIconRes(notice2.getRelation()));
                            } else {
                                headImageView.setImageDrawable(new ColorDrawable(com.dorvevik.mind.util.AppUtils.getAvatarColor(notice2.getId())));
                                lastWordText.setVisibility(View.VISIBLE);
                                if(TextUtils.isEmpty(lastWordText.getText().toString())){
                                    headImageView.setImageResource(R.mipmap.ic_defalut_header);
                                }
                            }
                        } else {
                            if (com.dorvevik.mind.util.AppUtils.getSceneIconRes(notice2.getScene()) != 0) {
                                headImageView.setImageResource(com.dorvevik.mind.util.AppUtils.getSceneIconRes(notice2.getScene()));
                            } else {
                                headImageView.setImageDrawable(new ColorDrawable(com.dorvevik.mind.util.AppUtils.getAvatarColor(notice2.getId())));
                                lastWordText.setVisibility(View.VISIBLE);
                                if(TextUtils.isEmpty(lastWordText.getText().toString())){
                                    headImageView.setImageResource(R.mipmap.ic_defalut_header);
                                }
                            }
                        }
                    }
                });
            } else {
                // Without an avatar URL the same icon order applies, except that scene 1 without a
                // relation icon uses the coloured letter block only when a letter exists, else the
                // scene-1 default icon, and other scenes without an icon use the small default
                // icon with the letter hidden.
                if (1 == notice.getScene()) {
                    if (com.dorvevik.mind.util.AppUtils.getRelationIconRes(notice.getRelation()) != 0) {
                        holder.headImage.setImageResource(com.dorvevik.mind.util.AppUtils.getRelationIconRes(notice.getRelation()));
                    } else {
                        if(!TextUtils.isEmpty(lastWordText.getText().toString())){
                          headImageView.setImageDrawable(new ColorDrawable(com.dorvevik.mind.util.AppUtils.getAvatarColor(notice2.getId())));
                          lastWordText.setVisibility(View.VISIBLE);  
                        }else{
                          holder.headImage.setImageResource(R.mipmap.icon_scene_1_default);  
                        }
                    }
                } else {
                    if (com.dorvevik.mind.util.AppUtils.getSceneIconRes(notice.getScene()) != 0) {
                        holder.headImage.setImageResource(com.dorvevik.mind.util.AppUtils.getSceneIconRes(notice.getScene()));
                    } else {
                        holder.headImage.setImageResource(R.mipmap.icon_default_small);
                        holder.lastWordView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tag chips from scratch on every bind, since a recycled row still holds the
     * previous notice's chips; null notices just end up with an empty tag layout.
     */
    private void bindTags(GiftNoticeModel notice, ViewHolder holder, int pos) {
        if (notice == null) {
            if (showHeader && pos == 0) {
                holder.tagLayout.removeAllViews();
            } else {
                holder.tagLayout.removeAllViews();
            }
        } else {
            holder.tagLayout.removeAllViews();
            List<String> tags = notice.getSceneTag();
            // Empty tag strings are skipped, but the colour still follows the list index, so a
            // skipped entry shifts which colour the next chip gets.
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    String tag = tags.get(i);
                    if (!TextUtils.isEmpty(tag)) {

                        TextView tagTxt = new TextView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, com.dorvevik.mind.util.AppUtils.dpToPx(5, context), 0);
                        tagTxt.setLayoutParams(params);
                        tagTxt.setText(tag);
                        tagTxt.setTextColor(0xffffffff);
                        tagTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        tagTxt.setPadding(com.dorvevik.mind.util.AppUtils.dpToPx(5, context), com.dorvevik.mind.util.AppUtils.dpToPx(2, context), com.dorvevik.mind.util.AppUtils.dpToPx(5, context), com.dorvevik.mind.util.AppUtils.dpToPx(2, context));

                        // Each chip gets a rounded background: indices 0, 1 and 2 each have their
                        // own fill colour, and index 3 onward reuses the colour of index 0.
                        GradientDrawable gd = new GradientDrawable();
                        if (i == 0) {
                            gd.setColor(0xfffa9740);
                        } else if (i == 1) {
                            gd.setColor(0xffff3a48);
                        } else if (i == 2) {
                            gd.setColor(0xfff83070);
                        } else {
                            gd.setColor(0xfffa9740);
                        }
                        gd.setCornerRadius(com.dorvevik.mind.util.AppUtils.dpToPx(3, context));
                        tagTxt.setBackgroundDrawable(gd);

                        holder.tagLayout.addView(tagTxt);
                    }
                }
            }
        }
    }

    /**
     * True only when every character is in the CJK range tested by containsChinese; the loop stops
     * at the first other character. Null or empty input returns false.
     */
    private static boolean isAllChinese(String s) {
        boolean result = false;
        if (!TextUtils.isEmpty(s)) {
            for (char c : s.toCharArray()) {
                if (containsChinese(c + "")) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        } 
        return result;
    }

    /**
     * Counts characters in the CJK unified ideograph range; bindItem subtracts this from the
     * length to get the count of other characters.
     */
    private static int countChinese(String s) {
    	int count = 0;
        if (!TextUtils.isEmpty(s)) {
            for (char c : s.toCharArray()) {
                if (containsChinese(c + "")) {
                	count++;
                }
            }
        } 
        return count;
    }
    
    /**
     * Tests whether any character of s lies in the CJK unified ideograph range U+4E00 to U+9FA5;
     * callers pass single characters, so it acts as a per-character test.
     */
    private static boolean containsChinese(String s) {
        if (Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find()) {
            return true;
        }
        return false;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated; the
     * holder travels with the row view through its tag.
     */
    private class ViewHolder {
        TextView nameView;
        TextView sceneView;
        TextView daysView;
        TextView daysHintView;
        TextView dateView;
        TextView lastWordView;
        Button addButton;
        ImageView headImage;
        ImageView calendarImage;
        ImageView trashImage;
        ImageView markImage;
        ImageView importantImage;
        ImageView crownImage;
        RelativeLayout rootLayout;
        LinearLayout tagLayout;
        LinearLayout markLayout;
        BGASwipeItemLayout swipeLayout;
        TextView markText;
    }

    /**
     * Indexes the backing list directly; callers must pass an index into notices, and a null list
     * throws here.
     */
    public GiftNoticeModel getNotice(int pos) {
        return notices.get(pos);
    }

    public void setOnActionListener(OnNoticeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing the list redraws immediately; the adapter keeps the caller's list object, so the
     * mark toggle and swipe flags write into it.
     */
    public void setNotices(List<GiftNoticeModel> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void setShowHeaderAndFooter(boolean showHeader, boolean showFooter) {
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * One extra row is counted for the footer and one for the header. Example: 5 notices with both
     * flags set gives 7; a null list with only the header gives 1.
     */
    @Override
    public int getCount() {
        int ret = notices == null ? 0 : notices.size();
        if (showFooter) {
            ret++;
        }
        if (showHeader) {
            ret++;
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list contents change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are inflated without a parent and reused through the view holder kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_notice_name);
            holder.sceneView = (TextView) convertView.findViewById(R.id.item_notice_scene);
            holder.daysView = (TextView) convertView.findViewById(R.id.item_notice_days);
            holder.daysHintView = (TextView) convertView.findViewById(R.id.item_notice_days_hint);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_notice_date);
            holder.lastWordView = (TextView) convertView.findViewById(R.id.item_notice_last_word);
            holder.addButton = (Button) convertView.findViewById(R.id.item_notice_add);
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_notice_head);
            holder.calendarImage = (ImageView) convertView.findViewById(R.id.item_notice_calendar_image);
            holder.trashImage = (ImageView) convertView.findViewById(R.id.item_notice_trash);
            holder.crownImage = (ImageView) convertView.findViewById(R.id.item_notice_crown);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_notice_layout);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.item_notice_tag_layout);
            holder.swipeLayout = (BGASwipeItemLayout)convertView.findViewById(R.id.swipe);
            holder.markLayout = (LinearLayout)convertView.findViewById(R.id.item_mark);
            holder.markImage = (ImageView)convertView.findViewById(R.id.iv_mark);
            holder.importantImage = (ImageView)convertView.findViewById(R.id.iv_notice_important);
            holder.markText = (TextView)convertView.findViewById(R.id.tv_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The raw position is reduced by one for each shown extra row. With both flags set,
        // positions 0 and 1 map to -1 and 0, so position 0 binds a null notice and position 1
        // binds the first one; any index outside the list also binds null.
        int pos = position;
        if (showHeader) {
            pos--;
        }

        if (showFooter) {
            pos--;
        }

        final GiftNoticeModel notice;
        if (notices == null || pos < 0 || pos >= notices.size()) {
            notice = null;
        } else {
            notice = notices.get(pos);
        }

        // Binders receive the raw position, not pos, because the placeholder and row-colour
        // choices depend on where the row sits on screen.
        bindItem(notice, holder, position);
        bindDays(notice, holder, position);
        bindTags(notice, holder, position);

        if(notice == null){
            holder.importantImage.setVisibility(View.GONE);
        }

        // Mark controls and listeners are set only for real notices; placeholder rows have swiping
        // disabled by bindItem, so their stale listeners cannot be reached by swiping.
        if(notice != null){
            if(notice.getIs_important() == 1){
                holder.importantImage.setVisibility(View.VISIBLE);
                // The icon and label describe the action the button will take: an important notice
                // offers removal, others offer marking.
                holder.markImage.setImageResource(R.mipmap.item_notice_markcancel);
                holder.markText.setText("标为取消");
            } else {
                holder.importantImage.setVisibility(View.GONE);
                holder.markImage.setImageResource(R.mipmap.item_notice_markdefault);
                holder.markText.setText("标为重要");
            }

            // Syncs a recycled swipe layout with its model: if the view is open but this notice is
            // not flagged open, it is closed so another notice does not appear swiped.
            if(!notice.isSwipeOpen() && holder.swipeLayout.isOpened()){
                holder.swipeLayout.close();
            }

            final GiftNoticeModel notice2 = notice;

            holder.markLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only logged-in users can toggle; the request sends the user's uuid, the
                    // notice id and the new mark value, computed from the model at click time.
                    if(activity.isLogin()){
                        final String uuid = activity.getDbUser().getUuid();
                        // 1 marks as important, 2 removes the mark
                        final int mark = notice.getIs_important() == 1 ? 2 : 1;
                        MindApplication.getInstance().api.markImportant(parent.getContext(), uuid, notice.getId(), mark, new ApiCallbackListener() {
                            @Override
                            public void onSuccess(Object markImportant) {
                                onMarkSuccess((MarkImportant) markImportant);
                            }

                            @Override
                            public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                                activity.showToast(error.getMsg());
                            }

                            // On a non-null response the listener is told first, then the model
                            // takes the new value, all rows collapse, and the token from the
                            // response is stored for the current user.
                            public void onMarkSuccess(MarkImportant markImportant) {
                                if(markImportant != null){
                                    if(listener != null){
                                        listener.onMarkChanged(true);
                                    }
                                    notice2.setIs_important(mark);
                                    //所有收起来
                                    clearSwipeStates();
                                    //更新Token
                                    AuthUtil.saveToken(parent.getContext(), markImportant.getList().getToken(), activity.getDbUser());
                                }
                            }
                        });
                    } else {
                        //未登录时, 点击重要标识提示登录
                        LoginHelper.getInstance().showLoginDialog(parent.getContext());
                    }
                }
            });

            // Opening a row flags its notice and collapses all others; close events are ignored,
            // since the flag is cleared only by closeOtherSwipes or clearSwipeStates.
            holder.swipeLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                    notice.setSwipeOpen(true);
                    closeOtherSwipes(notice);
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {

                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                }
            });

            // Tapping the row opens the web view. A notice with uid 0 and a nonzero scene opens a
            // wiki page whose base address comes from the stored settings or a built-in default,
            // with the notice id as a query parameter; if the database manager is null, the screen
            // starts with no URL extra.
            holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notice.getUid() == 0 && notice.getScene() != 0) {
                        Intent intent = new Intent(activity, com.dorvevik.mind.Ui.WebViewShow.class);
                        DatabaseManager manager = DatabaseManager.getInstance(activity);
                        if (manager != null) {
                            DBLinkManWithRemark db = manager.getSettingInfo();
                            if (db != null && !TextUtils.isEmpty(db.getSaveType())) {
                                intent.putExtra("web_url", db.getSaveType() + "?id=" + notice.getId());
                            } else {
                                intent.putExtra("web_url", "http://app.example/app/birthdayWiki?id=" + notice.getId());
                            }
                        }
                        activity.startAnimatedActivity(intent);
                    } else {
                        // All other notices open the notice view: is_contact is added when uid is
                        // nonzero, and a wiki_url is added for contacts whose scene is 1. The
                        // click is logged as an analytics event carrying the notice URL, and the
                        // screen is started for result with request code 10010.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", WebViewShow.TYPE_NOTICE);
                        if (notice.getUid() != 0) {
                            bundle.putBoolean("is_contact", true);
                        }

                        if (notice.getUid() != 0 && 1 == notice.getScene()) {
                            IDatabaseManager manager = DatabaseManager.getInstance(activity);
                            if (manager != null) {
                                DBLinkManWithRemark db = manager.getSettingInfo();
                                if (db != null && !TextUtils.isEmpty(db.getSaveType())) {
                                    bundle.putString("wiki_url", db.getSaveType() + "?id=" + notice.getId());
                                } else {
                                    bundle.putString("wiki_url", "http://app.example/app/birthdayWiki?id=" + notice.getId());
                                }
                            }
                        }

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("url", notice.getUrl());
                        MobclickAgent.onEvent(activity, "remind_holiday_click", params);
                        bundle.putString("web_url", notice.getUrl());
                        intent.putExtras(bundle);
                        intent.setClass(activity, WebViewShow.class);
                        activity.startAnimatedActivityForResult(intent, 10010);
                    }
                }
            });
        }

        return convertView;
    }
}
