/*
 * Shows one cared-for person as a header card above the list of weather alerts for that person's
 * city. It also lets the user change the city, relation or push frequency, open the settings
 * screen, or delete the entry. The CareUser arrives in the "CareUserInfo" extra: initViews binds
 * it into a header on the ExpandableListView and asks ApiClient for alerts. AlertLoadCallback
 * fills the shared alerts list, which AlertHeaderAdapter draws. Title-bar buttons open a popup
 * whose items reach onClick. onActivityResult and the server callbacks write the results back into
 * careUser, the header views and, after a city change or a delete, the activity's result.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.AlertTextFormatter;
import com.dorvevik.mind.dao.BirthdayDao;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.WeatherAlert;
import com.dorvevik.mind.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import java.util.ArrayList;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.DialogUtils;

/**
 * The activity is the click listener of the popup menu items, so onClick below only handles those
 * views.
 */
public class WeatherHistoryActivity extends BaseActivity implements View.OnClickListener {

    ExpandableListView forecastList;
    ImageView backButton;
    TextView titleText;
    /**
     * Its click listener is attached in resetAlerts, which runs on each successful alert load.
     */
    TextView moreButton;

    private ImageView prevButton;
    private ImageView cityMenuButton;
    /**
     * Created once and reused when bindCareUser runs again, so the list gets at most one header.
     */
    private View headerView;
    private TextView relationNameText;
    private TextView relationText;
    private Button frequencyButton;
    /**
     * Replaced when the settings screen returns a user, and when a city update replies with a
     * CareUser.
     */
    private CareUser careUser;
    /**
     * Created lazily in bindCareUser; while it is null, alert changes skip the redraw.
     */
    AlertHeaderAdapter headerAdapter;
    private final String urlPrefix = "https://m.app.example/remind?city_id=";
    private final String exampleUrl = "https://m.app.example/remind/example";

    /**
     * Raw list of WeatherAlert objects shared with AlertHeaderAdapter. Each successful load clears
     * it and fills it again.
     */
    LinkedList alerts = new LinkedList();

    /**
     * Request codes matched in onActivityResult. They are compile-time constants so they can serve
     * as case labels.
     */
    private final int cityRequestCode = 0x01;
    private final int dataRequestCode = 0x02;
    private final int careRequestCode = 0x03;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
    }

    public void initViews()
    {
        forecastList = (ExpandableListView) findViewById(R.id.forecastList);
        backButton = (ImageView) findViewById(R.id.imageView_back);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        moreButton = (TextView) findViewById(R.id.titlebar_img_right);
        prevButton = (ImageView) findViewById(R.id.titlebar_img_left);
        cityMenuButton = (ImageView) findViewById(R.id.titlebar_img_right1);
        prevButton.setOnClickListener(new PreviousClickListener(this));
        cityMenuButton.setOnClickListener(new CityMenuClickListener(this));
        // If the extra is missing, careUser is null and neither the header nor the alert request
        // happens.
        careUser = (CareUser) getIntent().getSerializableExtra("CareUserInfo");
        bindCareUser(careUser);
        loadAlerts(careUser);
    }

    public void bindCareUser(CareUser careUser)
    {
        if (careUser != null)
        {
            if (headerView == null)
            {
                headerView = View.inflate(this, R.layout.contact_item, null);
                // The header fills the list's width; AbsListView params are needed because it is
                // added to a list.
                headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
            CircleImageView avatarImg = (CircleImageView) headerView.findViewById(R.id.item_img_avatar);
            TextView nameText = (TextView) headerView.findViewById(R.id.item_title);
            relationText = (TextView) headerView.findViewById(R.id.relationText);
            frequencyButton = (Button) headerView.findViewById(R.id.frequencyButton);
            relationNameText = (TextView) headerView.findViewById(R.id.item_des);
            // This must come after frequencyButton is looked up above, since showFrequency writes
            // into it.
            showFrequency(careUser.getFrequency());
            relationNameText.setText(careUser.getProvince() + " " + careUser.getCity());
            // Avatar, name and relation are skipped while the activity is closing, so no Glide
            // load starts for it.
            if (!isFinishing() && careUser.getPerson() != null)
            {
                // The placeholder is shown until the avatar image loads.
                int starId = BirthdayDao.getInstance().getAvatarPlaceholder(careUser.getPerson());
                Glide.with(this).load(careUser.getPerson().getAvatar()).placeholder(starId).dontAnimate().into(avatarImg);
                nameText.setText(careUser.getPerson().getName());
                int relation = careUser.getPerson().getRelationId();
                // A relation id of 0 means not set, so fixed placeholder text is shown. Ids picked
                // in RelationClickListener start at 1.
                if (relation != 0)
                {
                    // The <u> markup underlines the relation text like a link.
                    relationText.setText(Html.fromHtml("<u>" + new AlertTextFormatter().formatRelation(relation, careUser.getPerson()) + "</u>"));
                }
                else
                {
                    relationText.setText(Html.fromHtml("<u>关系未设定</u>"));
                }
            }
            // Both listeners are attached even when there is no person; RelationClickListener then
            // returns early.
            relationText.setOnClickListener(new RelationClickListener(this));
            frequencyButton.setOnClickListener(new FrequencyClickListener(this));

            // The header-count check keeps a rebind after the settings screen from adding a second
            // header. The header goes in before setAdapter, the order ListView required on older
            // platform versions.
            if (forecastList != null && forecastList.getHeaderViewsCount() == 0)
            {
                forecastList.addHeaderView(headerView);
                if (headerAdapter == null)
                {
                    headerAdapter = new AlertHeaderAdapter(this);
                }
                forecastList.setAdapter(headerAdapter);
            }
        }
    }

    public void showCityMenu()
    {
        View view = View.inflate(this, R.layout.popup_menu, null);
        // The popup is focusable, so it receives touches and the back key.
        final PopupWindow popupMenu = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.menuSettings).setOnClickListener(this);
        view.findViewById(R.id.menuCity).setOnClickListener(this);
        view.findViewById(R.id.menuData).setOnClickListener(this);
        view.findViewById(R.id.menuDelete).setOnClickListener(this);
        popupMenu.setAnimationStyle(R.style.gwo_pop_menu); // 样式
        // A background drawable is set so a tap outside the popup dismisses it.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        View anchor = cityMenuButton;
        // A -3 dp x offset moves the menu slightly left of the anchor's edge.
        int xOffset = AppUtils.dpToPx(this, -3.0F);
        if (!(popupMenu instanceof PopupWindow)) {
            popupMenu.showAsDropDown(cityMenuButton, xOffset, 0);
        } else {
            // The menu is shown below the city menu button through VdsAgent.
            VdsAgent.showAsDropDown(popupMenu, anchor, xOffset, 0);
        }
    }

    /**
     * The picked City comes back as the "city" extra under cityRequestCode. CLEAR_TOP with
     * SINGLE_TOP reuses an existing picker in the task instead of stacking another one.
     */
    public void openCityPicker()
    {
        Intent intent = new Intent();
        intent.setClass(this, ChooseCityActivity.class);
        intent.putExtra("save", false);
        intent.putExtra("just", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, cityRequestCode);
    }

    public void validateCareUser()
    {
        Person curr = careUser != null ? careUser.getPerson() : null;
        if (curr == null)return;


    }

    public void openCareSettings()
    {
        // The current CareUser goes out under "CareUserInfo"; onActivityResult reads the same key
        // back and rebinds the header.
        Intent intent = new Intent(this, SpecialCareSettingActivity.class);
        intent.putExtra("CareUserInfo", careUser);
        startActivityForResult(intent, careRequestCode);
    }

    /**
     * When careUser is null nothing happens and no request is sent.
     */
    public void deleteCareUser()
    {
        if (careUser == null) return;
        // On reply, DeleteCareUserCallback toasts, sets RESULT_OK and closes this screen.
        ApiClient.deleteCareUser(careUser.getId(), new DeleteCareUserCallback(this));
    }

    /**
     * Codes 1 to 6 map to labels in the same order as FrequencyClickListener's array, so a pick at
     * index which is shown as code which + 1. For example, index 3 is code 4, the once-a-day
     * label.
     */
    public void showFrequency(int frequency)
    {
        String strFrequency = "";
        switch (frequency)
        {
            case 1:
                strFrequency = "每周一次";
                break;
            case 2:
                strFrequency = "每周两次";
                break;
            case 3:
                strFrequency = "每次均提醒";
                break;
            case 4:
                strFrequency = "每天一次";
                break;
            case 5:
                strFrequency = "每天两次";
                break;
            case 6:
                strFrequency = "不推送通知";
                break;
            default:
                break;
        }
        // Any other code leaves the button text as it was.
        if (!TextUtils.isEmpty(strFrequency))
        {
            frequencyButton.setText(strFrequency);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view)
    {
        // The tap is handed to VdsAgent before the switch handles it.
        VdsAgent.onClick(this, view);
        switch (view.getId())
        {
            case R.id.menuSettings:
                openCareSettings();
                break;
            case R.id.menuCity:
                openCityPicker();
                break;
            case R.id.menuData:
                validateCareUser();
                break;
            case R.id.menuDelete:
                deleteCareUser();
                break;
        }
    }

    /**
     * Empties the list before new alerts are added, so each load replaces the rows instead of
     * appending to them.
     */
    public void resetAlerts()
    {


        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);


        // Clearing first means a reply that is not a list still leaves an empty list on screen.
        alerts.clear();

        if (headerAdapter != null)
        {
            headerAdapter.notifyDataSetChanged();
        }
        // A new More listener is attached on every reset, replacing the previous one.
        moreButton.setOnClickListener(new MoreClickListener(this));
    }

    /**
     * A person is required, because alerts are fetched by the person's city id. Otherwise no
     * request is made and the list keeps what it had.
     */
    public void loadAlerts(CareUser user)
    {
        if(user != null && user.getPerson() != null)
        {
           ApiClient.getWeatherAlerts(user.getPerson().getCityId(), new AlertLoadCallback(this));
        }
    }

    /**
     * Rows are recycled, so every part is set again here. Read state 0 means unread, and both
     * visibility states are written so a reused row never keeps the last alert's mark.
     */
    public void bindAlertItem(WeatherAlert item, AlertViewHolder holder)
    {
        if (item.getReadState() == 0)
        {
            holder.unreadMark.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.unreadMark.setVisibility(View.GONE);
        }
        // The title joins type, level and a fixed suffix with no separator.
        holder.title.setText(item.getType() + item.getLevel() + "预警");
        holder.content.setText(item.getProvince() + item.getCity() + "  " + item.getTime());
        // The level icon is picked by the first color word found in the level text, tested in the
        // order below. With no match the icon is not set here.
        String level = item.getLevel();
        if (!TextUtils.isEmpty(level))
        {
            if (level.contains("蓝色"))
            {
                holder.levelIcon.setImageResource(R.mipmap.yj_blue);
            }
            else if (level.contains("黄色"))
            {
                holder.levelIcon.setImageResource(R.mipmap.yj_yellow);
            }
            else if (level.contains("橙色"))
            {
                holder.levelIcon.setImageResource(R.mipmap.yj_orange);
            }
            else if (level.contains("红色"))
            {
                holder.levelIcon.setImageResource(R.mipmap.yj_red);
            }
            else if (level.contains("白色"))
            {
                holder.levelIcon.setImageResource(R.mipmap.yj_white);
            }
        }
        // The type icon works the same way: substring tests in a fixed order where the first hit
        // wins. A type text containing two keywords gets the earlier one's icon.
        String alertType = item.getType();
        if (!TextUtils.isEmpty(alertType))
        {
            if (alertType.contains("暴雨"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_baoyu);
            }
            else if (alertType.contains("台风"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_typhoon);
            }
            else if (alertType.contains("暴雪"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_baoxue);
            }
            else if (alertType.contains("寒潮"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_hanchao);
            }
            else if (alertType.contains("大风"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_dafeng);
            }
            else if (alertType.contains("沙尘暴"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_shachen);
            }
            else if (alertType.contains("高温"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_accuseheat);
            }
            else if (alertType.contains("干旱"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_ganhan);
            }
            else if (alertType.contains("雷电"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_leidian);
            }
            else if (alertType.contains("冰雹"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_bingbao);
            }
            else if (alertType.contains("霜冻"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_shuangdong);
            }
            else if (alertType.contains("大雾"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_dawu);
            }
            else if (alertType.contains("霾"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_mist);
            }
            else if (alertType.contains("道路结冰"))
            {
                holder.typeIcon.setImageResource(R.mipmap.yj_small_dao);
            }
        }
    }

    public void openUrl(String url)
    {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        // SINGLE_TOP reuses the browser if it is already on top instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows the new city name in the header at once, before the server confirms it. The server
     * update runs only when a care user exists, and CityAlertCallback then reloads the alerts.
     */
    public void applyCity(City city)
    {
        if (city != null)
        {
            if(relationNameText != null)relationNameText.setText(city.getName());
            if (careUser != null)
            {
                ApiClient.updateCareCity(careUser.getId(), city.getId(), new CityAlertCallback(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case cityRequestCode:
                    if (data != null)
                    {
                        City city = (City) data.getSerializableExtra("city");
                        applyCity(city);
                    }
                    break;
                case dataRequestCode:
                    if (data != null)
                    {
                        Person resultPerson = (Person) data.getSerializableExtra("data");
                        if (resultPerson != null && careUser != null)
                        {
                            Person person = careUser.getPerson();
                            if (person != null)
                            {
                                // The relation id comes from the "id" int extra, 0 if absent, and
                                // the name from the returned Person. Both are saved through
                                // DaoManager before the text is rebuilt.
                                person.setRelationId(data.getIntExtra("id", 0));
                                person.setRelationName(resultPerson.getRelationName());
                                DaoManager.getInstance().update(person);
                                String relation = new AlertTextFormatter().formatRelation(person.getRelationId(), person);
                                // An empty formatted relation leaves the previous underlined text
                                // in place.
                                if (!TextUtils.isEmpty(relation))
                                {
                                    this.relationText.setText(Html.fromHtml("<u>" + relation + "</u>"));
                                }
                            }
                        }
                    }
                    break;
                case careRequestCode:
                    if (data != null)
                    {
                        // The returned CareUser replaces the current one. bindCareUser then
                        // refreshes the existing header views without adding another header.
                        careUser = (CareUser) data.getSerializableExtra("CareUserInfo");
                        bindCareUser(careUser);
                    }
                    break;
            }
        }
    }

    /** The views of one alert row. */
    static class AlertViewHolder {
        ImageView typeIcon;
        ImageView levelIcon;
        TextView title;
        TextView content;
        View unreadMark;
    }

    /** The alerts, newest first, one row each (no children). */
    static class AlertHeaderAdapter extends BaseExpandableListAdapter {
        final WeatherHistoryActivity a;

        AlertHeaderAdapter(WeatherHistoryActivity a) {
            this.a = a;
        }

        /**
         * Each alert is one group, indexed in the same order as the alerts list.
         */
        @Override
        public int getGroupCount() {
            return a.alerts.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With no children, groups have nothing to expand and the list behaves as flat rows.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return a.alerts.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AlertViewHolder holder;
            // A recycled view is reused only if it carries an AlertViewHolder tag; anything else
            // gets a fresh row built in code.
            if (convertView == null || !(convertView.getTag() instanceof AlertViewHolder)) {
                LinearLayout row = new LinearLayout(a);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // These padding values are raw pixels, not dp.
                row.setPadding(24, 16, 24, 16);
                holder = new AlertViewHolder();
                holder.typeIcon = new ImageView(a);
                holder.levelIcon = new ImageView(a);
                LinearLayout texts = new LinearLayout(a);
                texts.setOrientation(LinearLayout.VERTICAL);
                holder.title = new TextView(a);
                holder.content = new TextView(a);
                texts.addView(holder.title);
                texts.addView(holder.content);
                holder.unreadMark = new TextView(a);
                ((TextView) holder.unreadMark).setText("●");
                ((TextView) holder.unreadMark).setTextColor(Color.RED);
                row.addView(holder.typeIcon);
                row.addView(holder.levelIcon);
                // The text column has zero width and weight 1, so it fills the space between the
                // icons and the unread mark.
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(holder.unreadMark);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            // Each alert is cast from the raw list; bindAlertItem then sets every view of the row.
            a.bindAlertItem((WeatherAlert) a.alerts.get(groupPosition), holder);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Never called for content, since getChildrenCount is always 0.
            return new View(a);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    static class AlertLoadCallback extends ApiCallback {
        final WeatherHistoryActivity a;

        AlertLoadCallback(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            // resetAlerts runs before the reply is checked, so old rows are cleared even if the
            // reply is not an ArrayList.
            a.resetAlerts();
            if (obj instanceof ArrayList) {
                a.alerts.addAll((ArrayList) obj);
            }
            if (a.headerAdapter != null) {
                // The redraw is skipped when no adapter exists, which happens when there was no
                // care user to bind.
                a.headerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** The city was changed on the server: the alerts of the new city load. */
    static class CityAlertCallback extends ApiCallback {
        final WeatherHistoryActivity a;

        CityAlertCallback(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            // Only a CareUser reply replaces careUser and sets RESULT_OK with it, so the calling
            // screen receives the updated entry.
            if (obj instanceof CareUser) {
                a.careUser = (CareUser) obj;
                a.setResult(RESULT_OK, new Intent().putExtra("CareUserInfo", a.careUser));
            }
            // Alerts reload either way, for the replaced user or the existing one.
            a.loadAlerts(a.careUser);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    static class DeleteCareUserCallback extends ApiCallback {
        final WeatherHistoryActivity a;

        DeleteCareUserCallback(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            // Any successful reply counts as a delete: a toast, RESULT_OK with no data, and the
            // screen closes.
            if (!a.isFinishing()) {
                a.showShortToast("已删除");
                a.setResult(RESULT_OK);
                a.finish();
            }
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            if (!a.isFinishing()) {
                // On failure the screen stays open and only the message is shown.
                a.showShortToast(msg);
            }
        }
    }

    static class PreviousClickListener implements View.OnClickListener {
        final WeatherHistoryActivity a;

        PreviousClickListener(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Closes without setting a result, so the caller only sees RESULT_OK if a city change
            // or delete set it earlier.
            a.finish();
        }
    }

    static class CityMenuClickListener implements View.OnClickListener {
        final WeatherHistoryActivity a;

        CityMenuClickListener(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.showCityMenu();
        }
    }

    /** "更多": the reminder page of the person's city. */
    static class MoreClickListener implements View.OnClickListener {
        final WeatherHistoryActivity a;

        MoreClickListener(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Uses the person's city id when there is one, and falls back to the example page
            // otherwise.
            if (a.careUser != null && a.careUser.getPerson() != null) {
                a.openUrl(a.urlPrefix + a.careUser.getPerson().getCityId());
            } else {
                a.openUrl(a.exampleUrl);
            }
        }
    }

    /** Sets how the person is related to the user; the record keeps it. */
    static class RelationClickListener implements View.OnClickListener {
        final WeatherHistoryActivity a;

        RelationClickListener(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            final Person person = a.careUser != null ? a.careUser.getPerson() : null;
            if (person == null) {
                return;
            }
            // The stored id is which + 1, so ids run 1 to 8 in this array's order and never equal
            // 0, the not-set value. Picking the sixth entry stores 6.
            final String[] relations = { "父亲", "母亲", "爱人", "子女", "亲戚", "朋友", "同事", "同学" };
            DialogUtils.showListDialog(a, "选择关系", relations, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    person.setRelationId(which + 1);
                    person.setRelationName(relations[which]);
                    // The relation is saved locally through DaoManager only; no server call is
                    // made for it.
                    DaoManager.getInstance().update(person);
                    a.relationText.setText(Html.fromHtml("<u>" + relations[which] + "</u>"));
                }
            });
        }
    }

    /** How often the alerts are pushed (1-6, see showFrequency); the server keeps it. */
    static class FrequencyClickListener implements View.OnClickListener {
        final WeatherHistoryActivity a;

        FrequencyClickListener(WeatherHistoryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.careUser == null) {
                return;
            }
            final String[] labels = { "每周一次", "每周两次", "每次均提醒", "每天一次", "每天两次", "不推送通知" };
            DialogUtils.showListDialog(a, "提醒频率", labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    // careUser is read when an item is tapped, not when the dialog opened, so a
                    // user replaced in between is the one updated.
                    final CareUser user = a.careUser;
                    // A care user without a contact sends an empty code.
                    String code = user.getContact() != null ? user.getContact().getCode() : "";
                    // which + 1 is the frequency code 1 to 6 that showFrequency understands.
                    // Remind type and the enabled flag are resent from careUser unchanged.
                    ApiClient.updateCareUser(user.getId(), code, String.valueOf(user.getRemindType()), which + 1,
                            user.isRemindEnabled(), new ApiCallback() {
                                @Override
                                public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
                                    if (!a.isFinishing()) {
                                        // The button changes only after the server accepts. The
                                        // frequency held in careUser is not updated here.
                                        a.showFrequency(which + 1);
                                    }
                                }

                                @Override
                                public void handleFailure(int status, String msg, boolean network) {
                                    if (!a.isFinishing()) {
                                        a.showShortToast(msg);
                                    }
                                }
                            });
                }
            });
        }
    }
}
