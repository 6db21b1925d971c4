package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.Address;
import com.dorvevik.mind.entity.BuyerEntity;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import com.dorvevik.mind.utils.DialogUtils;

/**
 * Lists saved delivery addresses when pickMode is true (the default) and saved buyers otherwise,
 * with an edit mode for deleting entries.
 */
public class PickConsigneeActivity extends BaseActivity {


    String pageName = "PickConsigneeActivity";

    MyListView consigneeList;

    int selectedPosition = -1;
    ArrayList selectedIds = new ArrayList();
    int cityId, goodsId, unitId;
    boolean global, withoutFare, editing, fromCenter = false, pickMode, supportShanSong;
    private TextView titleView;
    private LinearLayout addButtonLayout;

    private LinearLayout addLayout;
    private ImageView addIcon;
    private LinearLayout bottomLayout;
    private TextView doneButton;
    private TextView hintView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        // The no-title feature has to be requested before setContentView, and the theme set before
        // super.onCreate, or neither takes effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_consignee_list);

        ImageView closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setImageDrawable(ThemeUtils.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_cancel, Color
                .parseColor("#f44236")));

        consigneeList = (MyListView) findViewById(R.id.orders_consignee_list);

        ImageView closeView = (ImageView) findViewById(R.id.close_view);
        closeView.setImageBitmap(ThemeUtils.getTintedBitmap(getApplicationContext(), R.drawable.bg_circle_white, getResources().getColor(R.color.css_color)));

        titleView = (TextView) findViewById(R.id.title_text);
        addButtonLayout = (LinearLayout) findViewById(R.id.orders_consignee_add_button_layout);
        addLayout = (LinearLayout) findViewById(R.id.footer_layout);
        addIcon = (ImageView) findViewById(R.id.orders_consignee_add_button);

        bottomLayout = (LinearLayout) findViewById(R.id.orders_consignee_bottom_layout);
        doneButton = (TextView) findViewById(R.id.orders_consignee_done);
        hintView = (TextView) findViewById(R.id.orders_consignee_hint);

        Intent intent = getIntent();
        cityId = intent.getIntExtra("cityId", 0);
        goodsId = intent.getIntExtra("goodsId", 0);
        unitId = intent.getIntExtra("unitId", 0);
        global = intent.getBooleanExtra("global", false);
        withoutFare = intent.getBooleanExtra("withoutFare", false);
        fromCenter = intent.getBooleanExtra("fromCenter", false);
        pickMode = intent.getBooleanExtra("pickConsignee", true);
        supportShanSong = intent.getBooleanExtra("supportShanSong", false);
        // Holds city ids and is null when the caller passes no "data" extra; initViews treats null
        // the same as an empty list.
        selectedIds = intent.getIntegerArrayListExtra("data");

        // When started from a URI, a URL-encoded JSON "intent" parameter overrides the numeric and
        // flag extras. If decoding or parsing throws, the extras read above stay in force.
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            String str = uri.getQueryParameter("intent");
            if (StringUtils.isNotEmpty(str)) {
                try {
                    String intentStr = str;
                    JSONObject json = new JSONObject(intentStr);
                    // optInt yields 0 for a missing key, so a key absent from the JSON resets that
                    // value rather than keeping the extra.
                    cityId = json.optInt("cityId");
                    goodsId = json.optInt("goodsId");
                    unitId = json.optInt("unitId");
                    // Flags arrive as integers: only 1 means true, and any other value, including
                    // a missing one, means false.
                    global = json.optInt("global") == 1;
                    withoutFare = json.optInt("withoutFare") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Login is required only when no goods id is given. The 0x5555 result either builds the
        // views on success or closes this screen.
        if (!isLoggedIn() && goodsId == 0) {
            Intent myintent = new Intent();
            myintent.setClass(this, LoginActivity.class);
            myintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // FLAG_ACTIVITY_NO_USER_ACTION stops this activity's onUserLeaveHint from firing while
            // the login screen is in front.
            startActivityForResult(myintent, 0x5555);
        } else {
            initViews();
        }
    }

    public void initViews() {
        addLayout.setOnClickListener(new AddConsigneeClickListener(this));
        bottomLayout.setOnClickListener(new EnterEditModeClickListener(this));
        doneButton.setOnClickListener(new ExitEditModeClickListener(this));
        TextView tipView = (TextView) findViewById(R.id.consignee_tips);
        View tipCoverView = findViewById(R.id.consignee_tips_cover);

        // Global goods, or goods with no city restriction, show the cover view instead of the
        // regional tip.
        if (global || selectedIds == null || selectedIds.size() == 0) {
            tipView.setVisibility(View.GONE);
            tipCoverView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipCoverView.setVisibility(View.GONE);

            if (selectedIds.size() == 1) {
                // The list element is cast to int, so the "data" extra must hold Integer city ids.
                City city = CityDao.getInstance(getApplicationContext()).getCityById((int) selectedIds.get(0));
                if (city != null) {
                    tipView.setText("您选择的是为【" + city.getName() + "】提供的商品。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
                }
                // With a single city, the tip stays hidden when the city is unknown locally or has
                // no name.
                tipView.setVisibility(city != null && !StringUtils.isEmpty(city.getName()) ? View.VISIBLE : View.GONE);
            } else {
                // With several cities, no city is named and a generic tip is shown.
                tipView.setText("您选择的商品仅在部分城市提供。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
            }
        }
        loadConsignees();

        AddButtonClickListener addButtonClickListener = new AddButtonClickListener(this);
        addButtonLayout.setOnClickListener(addButtonClickListener);
        consigneeList.setOnItemClickListener(new ConsigneeItemClickListener(this));
        consigneeList.setOnItemLongClickListener(new ConsigneeItemLongClickListener(this));
    }

    private ApiCallback deleteCallback = new AddressDeleteCallback(this);

    @SuppressWarnings("unchecked")
    private void loadConsignees() {
        // The address request always passes 0, while the buyer request is filtered by cityId.
        if (pickMode) {
            ApiClient.loadAddresses(0, consigneeCallback);
            titleView.setText("添加收货信息");
            hintView.setText("收货地址信息");
        } else {
            ApiClient.loadBuyers(cityId, buyerCallback);
            titleView.setText("添加订购人信息");
            hintView.setText("管理订购人信息");
        }
    }

    /**
     * Only Address and BuyerEntity are handled; any other type is ignored. Both deletions report
     * to the same callback.
     */
    final void removeItem(Serializable entity) {
        if (entity instanceof Address) {
            ApiClient.deleteAddress(((Address) entity).getId(), deleteCallback);

        } else if (entity instanceof BuyerEntity) {
            ApiClient.deleteBuyer(((BuyerEntity) entity).getId(), deleteCallback);
        }
    }

     @Override
     public void onResume() {
         super.onResume();
         MobclickAgent.onPageStart(pageName);
     }

     @Override
     public void onPause() {
         super.onPause();
         MobclickAgent.onPageEnd(pageName);
     }



    /**
     * 0x22222 passes its result up to the caller unchanged and closes. 0x3333
     * and 0x4444 only refresh the list. A cancelled login also closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x22222) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 0x3333) {
                loadConsignees();
            } else if (requestCode == 0x4444) {
                loadConsignees();
            } else if (requestCode == 0x5555) {
                // 登录成功
                initViews();
            }
        } else if (requestCode == 0x5555) {
            finish();
        }
    }

    private ApiCallback consigneeCallback = new ConsigneeLoadCallback(this);

    /**
     * 查询订购人列表成功响应
     */
    private ApiCallback buyerCallback = new BuyerLoadCallback(this);

    /**
     * Needs a ConsigneeAdapter already set on the list, or the cast fails. The data-set notice
     * redraws the rows after editing changes.
     */
    final void enterEditMode() {
        bottomLayout.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        addButtonLayout.setVisibility(View.GONE);
        editing = true;
        ((ConsigneeAdapter) consigneeList.getAdapter()).notifyDataSetChanged();
    }

    final void exitEditMode() {
        bottomLayout.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        addButtonLayout.setVisibility(View.VISIBLE);
        editing = false;
        ((ConsigneeAdapter) consigneeList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; a second press leaves the screen.
        if (editing) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the form for a new address (or buyer); the list loads again on return. */
    final void openAddForm() {
        Intent intent = new Intent(this, AddConsigneeActivity.class);
        intent.putExtra("consignee", pickMode);
        intent.putExtra("supportShanSong", supportShanSong);
        intent.putExtra("withoutFare", withoutFare);
        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("global", global);
        startActivityForResult(intent, 0x3333);
    }

    final void confirmRemove(final Serializable entity) {
        DialogUtils.showConfirmDialog(this, pickMode ? "确定要删除该收货地址吗？" : "确定要删除该订购人吗？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(entity);
                    }
                });
    }

    /** The addresses (or buyers): name and phone, then the address; in edit mode a tap deletes. */
    static class ConsigneeAdapter extends BaseAdapter {
        final PickConsigneeActivity a;
        final ArrayList items;

        ConsigneeAdapter(PickConsigneeActivity a, ArrayList items) {
            this.a = a;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Object item = items.get(position);
            String line1 = "", line2 = "";
            if (item instanceof Address) {
                Address address = (Address) item;
                line1 = address.getName() + "  " + address.getPhone();
                line2 = address.getFullAddress();
            } else if (item instanceof BuyerEntity) {
                line1 = ((BuyerEntity) item).getName();
                line2 = ((BuyerEntity) item).getPhone();
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(a.editing ? "删除  " + line1 : line1);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(line2);
            return convertView;
        }
    }

    /** Shows the loaded list; with nothing saved yet the add form opens. */
    static void showList(PickConsigneeActivity a, Object obj) {
        ArrayList items = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
        a.consigneeList.setAdapter(new ConsigneeAdapter(a, items));
        a.bottomLayout.setVisibility(items.isEmpty() || a.editing ? View.GONE : View.VISIBLE);
    }

    static class ConsigneeLoadCallback extends ApiCallback {
        final PickConsigneeActivity a;

        ConsigneeLoadCallback(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (!a.isFinishing()) {
                showList(a, obj);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    static class BuyerLoadCallback extends ApiCallback {
        final PickConsigneeActivity a;

        BuyerLoadCallback(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (!a.isFinishing()) {
                showList(a, obj);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Deleted: the list loads again. */
    static class AddressDeleteCallback extends ApiCallback {
        final PickConsigneeActivity a;

        AddressDeleteCallback(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            if (!a.isFinishing()) {
                a.showShortToast("删除成功");
                a.loadConsignees();
            }
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /**
     * A tap deletes in edit mode, edits when opened from the user centre, and otherwise picks the
     * entry: it goes back to the caller as "entity".
     */
    static class ConsigneeItemClickListener implements AdapterView.OnItemClickListener {
        final PickConsigneeActivity a;

        ConsigneeItemClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (!(item instanceof Serializable)) {
                return;
            }
            if (a.editing) {
                a.confirmRemove((Serializable) item);
            } else if (a.fromCenter) {
                Intent intent = new Intent(a, AddConsigneeActivity.class);
                intent.putExtra("consignee", a.pickMode);
                intent.putExtra("data", (Serializable) item);
                a.startActivityForResult(intent, 0x4444);
            } else {
                a.selectedPosition = position;
                Intent data = new Intent();
                data.putExtra("entity", (Serializable) item);
                a.setResult(RESULT_OK, data);
                a.finish();
            }
        }
    }

    static class ConsigneeItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final PickConsigneeActivity a;

        ConsigneeItemLongClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof Serializable) {
                a.confirmRemove((Serializable) item);
                return true;
            }
            return false;
        }
    }

    static class AddConsigneeClickListener implements View.OnClickListener {
        final PickConsigneeActivity a;

        AddConsigneeClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openAddForm();
        }
    }

    static class AddButtonClickListener implements View.OnClickListener {
        final PickConsigneeActivity a;

        AddButtonClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openAddForm();
        }
    }

    static class EnterEditModeClickListener implements View.OnClickListener {
        final PickConsigneeActivity a;

        EnterEditModeClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.consigneeList.getAdapter() instanceof ConsigneeAdapter) {
                a.enterEditMode();
            }
        }
    }

    static class ExitEditModeClickListener implements View.OnClickListener {
        final PickConsigneeActivity a;

        ExitEditModeClickListener(PickConsigneeActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.consigneeList.getAdapter() instanceof ConsigneeAdapter) {
                a.exitEditMode();
            }
        }
    }
}
