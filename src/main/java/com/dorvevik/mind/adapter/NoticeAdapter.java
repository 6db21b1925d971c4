/*
 * Backs a list of reminder items shown as swipeable rows. Each row shows a shortened name, a scene
 * or holiday line, a day countdown, a formatted date with its weekday, and an avatar with fallback
 * icons. All items live in one list: addNotices grows it, and removeItem or a successful mark
 * request shrinks it, each followed by notifyDataSetChanged so getView rebinds the rows. Swipe
 * state is kept on each NoticeItem rather than on the recycled view, so opening one row clears the
 * flag on the others and the rebind closes their layouts. Tapping a row opens WebViewShow, and the
 * swipe action sends a request that, on success, notifies the optional NoticeChangeListener before
 * dropping the item.
 */
package com.dorvevik.mind.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.MarkImportant;
import com.dorvevik.mind.Api.model.NoticeData.NoticeItem;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DateUtil;
import com.dorvevik.mind.widget.OverridSwipeLayout.BGASwipeItemLayout;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Cast from the constructor's Activity. The click handlers need its login check, current user,
     * toast and animated launch methods, so this adapter only works inside a BaseFragmentActivity.
     */
    private BaseFragmentActivity activity;
    List<NoticeItem> notices = new ArrayList<>();
    NoticeChangeListener listener;
    /**
     * Parses gift times written as year-month-day; monthDayFormat then renders the parsed value as
     * month and day with Chinese unit characters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");

    public List<NoticeItem> getNotices() {
        return notices;
    }

    /**
     * Positions at or beyond getCount are ignored, but the list is refreshed either way.
     */
    public void removeItem(int positon) {
        if (getCount() > 0 && positon < getCount()) {
            notices.remove(positon);
        }
        notifyDataSetChanged();
    }

    public void setListener(NoticeChangeListener listener) {
        this.listener = listener;
    }

    public interface NoticeChangeListener {
        void onDataChanged();
    }

    public NoticeAdapter(Activity activity) {
        this.activity = (BaseFragmentActivity) activity;
    }

    /**
     * Appends to the current items; nothing is cleared here, so a fresh load needs the list
     * emptied first through getNotices.
     */
    public void addNotices(List<NoticeItem> list) {
        notices.addAll(list);
        notifyDataSetChanged();
    }

    public NoticeItem getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final NoticeViewHolder holder;
        // Inflation and the findViewById lookups happen once per view; recycled views reuse the
        // cached holder, so every view state below must be reset on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_notice, null);
            holder = new NoticeViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_notice_head);
            holder.crown = (ImageView) convertView.findViewById(R.id.item_notice_crown);
            holder.calendarImage = (ImageView) convertView.findViewById(R.id.item_notice_calendar_image);
            holder.importantImage = (ImageView) convertView.findViewById(R.id.iv_notice_important);
            holder.markImage = (ImageView) convertView.findViewById(R.id.iv_mark);
            holder.trashImage = (ImageView) convertView.findViewById(R.id.item_notice_trash);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_notice_name);
            holder.sceneText = (TextView) convertView.findViewById(R.id.item_notice_scene);
            holder.daysText = (TextView) convertView.findViewById(R.id.item_notice_days);
            holder.daysHintText = (TextView) convertView.findViewById(R.id.item_notice_days_hint);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_notice_date);
            holder.lastWord = (TextView) convertView.findViewById(R.id.item_notice_last_word);
            holder.markText = (TextView) convertView.findViewById(R.id.tv_mark);
            holder.addButton = (Button) convertView.findViewById(R.id.item_notice_add);
            holder.markLayout = (LinearLayout) convertView.findViewById(R.id.item_mark);
            holder.swipeLayout = (BGASwipeItemLayout) convertView.findViewById(R.id.swipe);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        // Visibility is reset here because a recycled row may still carry another item's state.
        holder.addButton.setVisibility(View.GONE);
        holder.trashImage.setVisibility(View.GONE);
        holder.importantImage.setVisibility(View.VISIBLE);
        final NoticeItem notice = getNotice(position);
        // Swipe state is read from the item, not from the view. A recycled layout left open for
        // another item is closed here, and closeOtherSwipes relies on this rebind to shut the
        // other rows.
        if(!notice.isSwipeOpen()&&holder.swipeLayout.isOpened()){
            holder.swipeLayout.close();
        }
        // Names made only of Chinese characters are cut to 8 characters plus an ellipsis.
        if (isAllChinese(notice.getName())) {
            if (notice.getName().length() > 8) {
                holder.nameText.setText(notice.getName().substring(0, 8) + "...");
            } else {
                holder.nameText.setText(notice.getName());
            }
        } else {
            // Non-Chinese characters count as half a character toward the limit of 8
            int t = countChinese(notice.getName());
            if ((notice.getName().length() - t) / 2 + t > 8) {
                int y;
                // Example: 2 Chinese characters followed by 14 Latin ones weigh 14/2+2 = 9 > 8, so
                // y = 2 + (8-2)*2 = 14 and the first 14 characters are kept. Because of integer
                // division, one odd leftover non-Chinese character adds nothing to the weight.
                if (t > 8) {
                    y = 8;
                } else {
                    y = t + (8 - t) * 2;
                }

                holder.nameText.setText(notice.getName().substring(0, y) + "...");
            } else {
                holder.nameText.setText(notice.getName());
            }
        }
        holder.markImage.setImageResource(R.mipmap.item_notice_markcancel);
        holder.markText.setText("标为取消");
        holder.lastWord.setVisibility(View.GONE);
        // The initial is set before the avatar logic because both fallback paths test whether it
        // is empty. It stays hidden unless a colour-swatch avatar needs it.
        holder.lastWord.setText(getInitial(notice.getName()));
        // Only date_type 2 shows the calendar marker.
        if (notice.getDate_type() == 2) {
            holder.calendarImage.setVisibility(View.VISIBLE);
        } else {
            holder.calendarImage.setVisibility(View.GONE);
        }
        // Items with uid 0 and scene 0 show the holiday slogan, and all others show their scene
        // name. The crown appears only when scene is above 0 and uid is 0.
        if (notice.getUid() == 0 && notice.getScene() == 0) {
            holder.sceneText.setText(notice.getHoliday_slogan());
        } else {
            holder.sceneText.setText(notice.getScene_name());
        }
        if (notice.getScene() > 0 && notice.getUid() == 0) {
            holder.crown.setVisibility(View.VISIBLE);
        } else {
            holder.crown.setVisibility(View.GONE);
        }
        holder.daysHintText.setVisibility(View.VISIBLE);
        holder.daysHintText.setText("天后");
        int day = notice.getBetween_day();
        // The colour is reset on every bind because only the beyond-30 branch changes it.
        holder.daysText.setTextColor(parent.getContext().getResources().getColor(R.color.c1));
        // Buckets for between_day: a negative value shows the "passed" label, 0 shows today and 1
        // shows tomorrow (both without the "days later" hint), and above 1 shows the number
        // itself. Values over 30 switch to colour c2, so 45 shows "45" in c2 while 12 stays in c1.
        if(day<0){
            holder.daysText.setText("已过");
        }else if (day > 1) {
            if (day > 30) {
                holder.daysText.setTextColor(parent.getContext().getResources().getColor(R.color.c2));
            }
            holder.daysText.setText("" + day);
        } else if (day > 0) {
            holder.daysHintText.setVisibility(View.GONE);
            holder.daysText.setText("明天");
        } else {
            holder.daysHintText.setVisibility(View.GONE);
            holder.daysText.setText("今天");
        }
        // buildSubtitle returns an HTML fragment with a grey weekday span, hence Html.fromHtml. An
        // unparsable gift time yields an empty subtitle.
        holder.dateText.setText(Html.fromHtml(buildSubtitle(notice.getGift_time())));

        final String avatar = notice.getAvatar();
        // A remote avatar is requested with a sizing query appended to its URL. The placeholder
        // shows while it loads, and onError swaps in a fallback.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getPicasso()
                    .load(avatar+"?imageView2/2/w/300/h/300")
                    .placeholder(R.mipmap.ic_defalut_header)
                    .error(R.mipmap.ic_defalut_header)
                    .into(holder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // Scene 1 falls back to an icon chosen by relation, and other scenes
                            // to one chosen by scene. When neither maps to an icon (0), a colour
                            // derived from the item id is shown behind the initial, or the default
                            // header if there is no initial.
                            if (1 == notice.getScene()) {
                                if (AppUtils.getRelationIcon(notice.getRelation()) != 0) {
                                    holder.avatar.setImageResource(AppUtils.getRelationIcon(notice.getRelation()));
                                } else {
                                    holder.avatar.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(notice.getId())));
                                    holder.lastWord.setVisibility(View.VISIBLE);
                                    if(TextUtils.isEmpty(holder.lastWord.getText().toString())){
                                        holder.avatar.setImageResource(R.mipmap.ic_defalut_header);
                                    }
                                }
                            } else {
                                if (AppUtils.getSceneIcon(notice.getScene()) != 0) {
                                    holder.avatar.setImageResource(AppUtils.getSceneIcon(notice.getScene()));
                                } else {
                                    holder.avatar.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(notice.getId())));
                                    holder.lastWord.setVisibility(View.VISIBLE);
                                    if(TextUtils.isEmpty(holder.lastWord.getText().toString())){
                                        holder.avatar.setImageResource(R.mipmap.ic_defalut_header);
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Without an avatar URL the fallbacks differ from onError. In scene 1 with no relation
            // icon, the colour swatch is used only when an initial exists, else a scene default.
            // Other scenes with no icon show a small default and hide the initial.
            if (1 == notice.getScene()) {
                if (AppUtils.getRelationIcon(notice.getRelation()) != 0) {
                    holder.avatar.setImageResource(AppUtils.getRelationIcon(notice.getRelation()));
                } else if (!TextUtils.isEmpty(holder.lastWord.getText().toString())) {
                    holder.avatar.setImageDrawable(new ColorDrawable(AppUtils.getPaletteColor(notice.getId())));
                    holder.lastWord.setVisibility(View.VISIBLE);
                } else {
                    holder.avatar.setImageResource(R.mipmap.icon_scene_1_default);
                }
            } else {
                if (AppUtils.getSceneIcon(notice.getScene()) != 0) {
                    holder.avatar.setImageResource(AppUtils.getSceneIcon(notice.getScene()));
                } else {
                    holder.avatar.setImageResource(R.mipmap.icon_default_small);
                    holder.lastWord.setVisibility(View.GONE);
                }
            }
        }
        // Listeners are reattached on every bind so that they capture this bind's notice, holder
        // and position.
        holder.markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login dialog instead of a request. The request passes
                // the current uid, the item id and the value 2 to markImportant.
                if (activity.isLogin()) {
                    String uid = activity.getDbUser().getUid();
                    MindApplication.getInstance().api.markImportant(parent.getContext(), uid, notice.getId(), 2, new ApiCallbackListener() {
                        @Override
                        public void onSuccess(Object object) {
                            onMarkImportant((MarkImportant) object);
                        }

                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                            activity.showToast(error.getMsg());
                        }

                        // A null result changes nothing. On success the listener hears first, then
                        // this bind's item is removed wherever it now sits and the returned token
                        // is saved for the current user.
                        public void onMarkImportant(MarkImportant markImportant) {
                            if (markImportant != null) {
                                if(listener!=null){
                                    listener.onDataChanged();
                                }
                                notices.remove(notice);
                                notifyDataSetChanged();
                                holder.swipeLayout.close();
                                AuthUtil.saveToken(parent.getContext(), markImportant.getList().getToken(), activity.getDbUser());
                            }
                        }

                    });
                } else {
                    LoginHelper.getInstance().showLoginDialog(parent.getContext());
                }
            }
        });
        holder.swipeLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // The open state is recorded on the item so it survives recycling, and is then
                // cleared on every other item.
                notice.setSwipeOpen(true);
                closeOtherSwipes(position);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {

            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {

            }
        });
        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items with uid 0 and a non-zero scene get a wiki URL: the settings' save type
                // plus the item id, or a built-in address when that is empty. If DatabaseManager
                // returns null, no URL extra is set but the screen still starts.
                if (notice.getUid() == 0 && notice.getScene() != 0) {
                    Intent intent = new Intent(activity, WebViewShow.class);
                    DatabaseManager db = DatabaseManager.getInstance(activity);
                    if (db != null) {
                        DBLinkManWithRemark setting = db.getSettingInfo();
                        if (setting != null && !TextUtils.isEmpty(setting.getSaveType())) {
                            intent.putExtra("web_url", setting.getSaveType() + "?id=" + notice.getId());
                        } else {
                            intent.putExtra("web_url", "http://app.example/app/birthdayWiki?id=" + notice.getId());
                        }
                    }
                    activity.startAnimatedActivity(intent);
                } else {
                    // All other items pass their own URL with type TYPE_NOTICE, set is_contact
                    // when uid is non-zero, and for contacts in scene 1 add the same wiki URL as
                    // wiki_url. The click is logged as an analytics event, and the screen is
                    // started for a result with request code 10010.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", WebViewShow.TYPE_NOTICE);
                    if (notice.getUid() != 0) {
                        bundle.putBoolean("is_contact", true);
                    }
                    if (notice.getUid() != 0 && 1 == notice.getScene()) {
                        IDatabaseManager db = DatabaseManager.getInstance(activity);
                        if (db != null) {
                            DBLinkManWithRemark setting = db.getSettingInfo();
                            if (setting != null && !TextUtils.isEmpty(setting.getSaveType())) {
                                bundle.putString("wiki_url", setting.getSaveType() + "?id=" + notice.getId());
                            } else {
                                bundle.putString("wiki_url", "http://app.example/app/birthdayWiki?id=" + notice.getId());
                            }
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("url", notice.getUrl());
                    MobclickAgent.onEvent(activity, "remind_holiday_click", map);
                    bundle.putString("web_url", notice.getUrl());
                    intent.putExtras(bundle);
                    intent.setClass(activity, WebViewShow.class);
                    activity.startAnimatedActivityForResult(intent, 10010);
                }
            }
        });
        return convertView;
    }

    /**
     * Only the flags are cleared here. The other rows' views close when notifyDataSetChanged
     * rebinds them and getView runs its swipe check.
     */
    private void closeOtherSwipes(int position) {
        for (int i = 0; i < getCount(); i++) {
            if (i != position && getNotice(i).isSwipeOpen()) {
                getNotice(i).setSwipeOpen(false);
            }
        }
        NoticeAdapter.this.notifyDataSetChanged();
    }

    /**
     * Builds "month-day <grey>/ weekday</grey>" markup. An exception keeps whatever was built so
     * far: a parse failure returns an empty string, and an empty weekday leaves the slash with
     * nothing after it.
     */
    private String buildSubtitle(String subtitle){
        String result = "";
        try{
            result+= (monthDayFormat.format(dateFormat.parseObject(subtitle)))+" <font color=\"#999999\">/ ";
            String weekday=DateUtil.getWeekday(subtitle);
            if(!TextUtils.isEmpty(weekday)){
                result+= weekday;
            }
            result+= "</font>";
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Picks the character shown over a colour-swatch avatar. Empty names give an empty string, and
     * names made only of Chinese characters give their last character. Otherwise it takes the
     * first character: kept if Chinese, upper-cased if an ASCII letter or digit ("alice" gives
     * "A"), and dropped if anything else ("#x" gives "").
     */
    private String getInitial(String name) {
        String initial = "";
        if (TextUtils.isEmpty(name)) {
            initial = "";
        } else {
            if (isAllChinese(name)) {
                initial = name.substring(name.length() - 1, name.length());
            } else {
                char firstWord = name.toCharArray()[0];
                if (containsChinese("" + firstWord)) {
                    initial = "" + firstWord;
                } else {
                    initial = "" + firstWord;
                    if (initial.matches("[a-zA-Z0-9]")) {
                        initial = initial.toUpperCase();
                    } else {
                        initial = "";
                    }
                }
            }
        }
        return initial;
    }

    /**
     * Null or empty names return false, so they take the mixed-name path in getView.
     */
    private boolean isAllChinese(String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            for (char c : chars) {
                if (!containsChinese("" + c)) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    private int countChinese(String name) {
        int result = 0;
        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            for (char c : chars) {
                if (containsChinese("" + c)) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Matches characters in the range U+4E00 to U+9FA5. Full-width punctuation and characters
     * outside that range count as non-Chinese. The pattern is compiled anew on each call, and
     * every caller passes a single character.
     */
    private static boolean containsChinese(String str) {
        boolean result = false;
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            result = true;
        }
        return result;
    }

    /**
     * Caches a row's child views; it is stored as the row view's tag.
     */
    class NoticeViewHolder {
        TextView nameText;
        TextView sceneText;
        TextView daysText;
        TextView daysHintText;
        TextView dateText;
        CircleImageView avatar;
        ImageView markImage;
        Button addButton;
        ImageView trashImage;
        ImageView importantImage;
        ImageView crown;
        BGASwipeItemLayout swipeLayout;
        LinearLayout markLayout;
        TextView markText;
        ImageView calendarImage;
        TextView lastWord;
    }
}
