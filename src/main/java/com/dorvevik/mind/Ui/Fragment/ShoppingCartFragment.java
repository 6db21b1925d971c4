package com.dorvevik.mind.Ui.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.goods.WriteBillActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.CartModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 购物车. Logged in, the basket is the server's (v1/gift_basket/list, removal through
 * v1/gift_basket/update_num with num 0); logged out, it is the local DBGoods table that the goods
 * detail screen fills.
 * Tapping a row's count opens CartCountChangeActivity, which sets needRefresh after a server
 * change; the local table is simply read again on resume. The checked rows go to WriteBillActivity
 * (multi-goods mode, extra "list"); ordering needs a login, and a login anywhere reloads the basket
 * through LoginObservable. Argument "show_back" shows the title's back button.
 */
public class ShoppingCartFragment extends SupportBaseFragment implements View.OnClickListener, Observer {

    /** Set by CartCountChangeActivity after a count change on the server; read in onResume. */
    public static boolean needRefresh = false;

    private ListView listView;
    private View emptyView;
    private View bottomLayout;
    private ImageView checkAllIcon;
    private TextView totalText;
    private Button submitButton;
    private CartAdapter adapter;
    private ArrayList<CartModel> cartList = new ArrayList<CartModel>();
    /** Local rows by id, so the count dialog gets the row it edits when logged out. */
    private Map<Long, DBGoods> localGoods = new HashMap<Long, DBGoods>();
    private boolean observing = false;
    /** Whether the basket shown was read logged in; a login since then reads it again. */
    private boolean loadedLoggedIn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_left_1);
        boolean showBack = getArguments() != null && getArguments().getBoolean("show_back", false);
        backBtn.setVisibility(showBack ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(this);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("购物车");

        listView = (ListView) view.findViewById(R.id.shopping_cart_listview);
        emptyView = view.findViewById(R.id.shopping_cart_empty);
        bottomLayout = view.findViewById(R.id.shopping_cart_bottom_layout);
        checkAllIcon = (ImageView) view.findViewById(R.id.shopping_cart_check_all);
        totalText = (TextView) view.findViewById(R.id.shopping_cart_total_price);
        submitButton = (Button) view.findViewById(R.id.shopping_cart_submit);
        checkAllIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CartModel model = cartList.get(position);
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goods_id", (int) model.getGoodsId());
                startActivityWithAnim(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(cartList.get(position));
                return true;
            }
        });

        LoginObservable.getInstance().addObserver(this);
        observing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local table may have been changed by the count dialog or the detail screen, and a
        // login (such as the one that checkout opens) makes the basket the server's.
        if (needRefresh || !isUserLoggedIn() || cartList.isEmpty() || !loadedLoggedIn) {
            needRefresh = false;
            loadCart();
        }
    }

    @Override
    public void onDestroyView() {
        unregisterObserver();
        super.onDestroyView();
    }

    /**
     * Stops listening for login changes; the host calls it before it closes.
     */
    public void unregisterObserver() {
        if (observing) {
            LoginObservable.getInstance().deleteObserver(this);
            observing = false;
        }
    }

    /** Login or logout elsewhere: the basket changes owner, so it is read again. */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCart();
                }
            });
        }
    }

    private String getToken() {
        DBUser user = getDbUser();
        return user == null ? null : user.getName();
    }

    private void loadCart() {
        loadedLoggedIn = isUserLoggedIn();
        if (loadedLoggedIn) {
            loadServerCart();
        } else {
            loadLocalCart();
        }
    }

    private void loadLocalCart() {
        IDatabaseManager databaseManager = getDatabaseManager();
        if (databaseManager == null) {
            return;
        }
        List<DBGoods> goodsList = databaseManager.getCartList();
        localGoods.clear();
        for (DBGoods goods : goodsList) {
            localGoods.put(goods.getId2(), goods);
        }
        ArrayList<CartModel> models = null;
        try {
            models = CartModel.parseDBGoodsList(goodsList);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setCart(models);
    }

    private void loadServerCart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        if (!isProgressBarShown()) {
            showProgressBar();
        }
        ApiClient.post2(getActivity(), "v1/gift_basket/list", false, this, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (getActivity() == null) {
                    return;
                }
                hideProgressBar();
                AuthUtil.logoutIfExpired(getActivity(), json);
                AuthUtil.saveTokenFromResponse(getActivity(), json, getDbUser());
                if (json.optInt("status") != 200) {
                    showToast(json.optString("msg"));
                    return;
                }
                // data is the row array, or an object holding it under "list".
                JSONArray rows = json.optJSONArray("data");
                if (rows == null && json.optJSONObject("data") != null) {
                    rows = json.optJSONObject("data").optJSONArray("list");
                }
                setCart(CartModel.parseJsonArray(rows));
            }

            @Override
            public void requestError(RequestError requestError) {
                if (getActivity() == null) {
                    return;
                }
                hideProgressBar();
                showToast("购物车加载失败");
            }
        });
    }

    /**
     * Shows a new basket; rows still present keep their check mark, new valid rows start checked.
     */
    private void setCart(ArrayList<CartModel> models) {
        Map<Long, Integer> oldSel = new HashMap<Long, Integer>();
        for (CartModel old : cartList) {
            oldSel.put(old.getId(), old.getIsSel());
        }
        cartList = models != null ? models : new ArrayList<CartModel>();
        for (CartModel model : cartList) {
            Integer sel = oldSel.get(model.getId());
            model.setIsSel(model.isGoodsStatus() ? (sel != null ? sel : 1) : 0);
        }
        adapter.notifyDataSetChanged();
        boolean empty = cartList.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        updateTotal();
    }

    /** Sum of price × count over the checked rows, and the check-all state. */
    private void updateTotal() {
        double total = 0;
        int count = 0;
        boolean all = true;
        for (CartModel model : cartList) {
            if (!model.isGoodsStatus()) {
                continue;
            }
            if (model.getIsSel() == 1) {
                total += model.getPrice() * model.getNum();
                count += model.getNum();
            } else {
                all = false;
            }
        }
        totalText.setText(String.format("合计:¥%.2f", total));
        submitButton.setText("结算(" + count + ")");
        checkAllIcon.setImageResource(all && !cartList.isEmpty() ? R.mipmap.sel : R.mipmap.issel);
        checkAllIcon.setTag(all && !cartList.isEmpty());
    }

    private ArrayList<CartModel> getSelected() {
        ArrayList<CartModel> selected = new ArrayList<CartModel>();
        for (CartModel model : cartList) {
            if (model.isGoodsStatus() && model.getIsSel() == 1) {
                selected.add(model);
            }
        }
        return selected;
    }

    private void confirmDelete(final CartModel model) {
        new AlertDialog.Builder(getActivity())
                .setMessage("确定要删除这件商品吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGoods(model);
                    }
                }).show();
    }

    private void deleteGoods(final CartModel model) {
        if (!isUserLoggedIn()) {
            IDatabaseManager databaseManager = getDatabaseManager();
            if (databaseManager != null) {
                databaseManager.deleteCart(model.getId());
            }
            loadLocalCart();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("id", String.valueOf(model.getId()));
        params.put("num", "0");
        ApiClient.post2(getActivity(), "v1/gift_basket/update_num", false, this, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (getActivity() == null) {
                    return;
                }
                AuthUtil.logoutIfExpired(getActivity(), json);
                AuthUtil.saveTokenFromResponse(getActivity(), json, getDbUser());
                if (json.optInt("status") == 200) {
                    loadServerCart();
                } else {
                    showToast(json.optString("msg"));
                }
            }

            @Override
            public void requestError(RequestError requestError) {
                showToast("删除失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_1:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.shopping_cart_check_all:
                int sel = Boolean.TRUE.equals(checkAllIcon.getTag()) ? 0 : 1;
                for (CartModel model : cartList) {
                    if (model.isGoodsStatus()) {
                        model.setIsSel(sel);
                    }
                }
                adapter.notifyDataSetChanged();
                updateTotal();
                break;
            case R.id.shopping_cart_submit:
                ArrayList<CartModel> selected = getSelected();
                if (selected.isEmpty()) {
                    showToast("请选择要购买的商品");
                    break;
                }
                if (!isUserLoggedIn()) {
                    // After login the local basket is uploaded, and onResume reads the server's.
                    showToast("请登录后结算");
                    startActivityWithAnimation(new Intent(getActivity(), LoginActivity.class), 10000, 8);
                    break;
                }
                Intent intent = new Intent(getActivity(), WriteBillActivity.class);
                intent.putParcelableArrayListExtra("list", selected);
                startActivityWithAnim(intent);
                break;
        }
    }

    private void openCountDialog(CartModel model) {
        Intent intent = new Intent(getActivity(), CartCountChangeActivity.class);
        intent.putExtra("obj", model);
        DBGoods goods = localGoods.get(model.getId());
        if (!isUserLoggedIn() && goods != null) {
            intent.putExtra("goods", goods);
        }
        startActivityWithAnim(intent, 8);
    }

    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartList.size();
        }

        @Override
        public Object getItem(int position) {
            return cartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return cartList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart, parent, false);
                holder = new ViewHolder();
                holder.check = (ImageView) convertView.findViewById(R.id.item_cart_check);
                holder.image = (ImageView) convertView.findViewById(R.id.item_cart_image);
                holder.name = (TextView) convertView.findViewById(R.id.item_cart_name);
                holder.subTitle = (TextView) convertView.findViewById(R.id.item_cart_subtitle);
                holder.price = (TextView) convertView.findViewById(R.id.item_cart_price);
                holder.num = (TextView) convertView.findViewById(R.id.item_cart_num);
                holder.tip = (TextView) convertView.findViewById(R.id.item_cart_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CartModel model = cartList.get(position);
            GoodsModel goods = model.getGoodsModel();
            if (goods != null) {
                holder.name.setText(goods.getName());
                holder.subTitle.setText(goods.getSubTitle());
                if (!TextUtils.isEmpty(goods.getImagUrl())) {
                    ImageLoader.getPicasso().load(goods.getImagUrl()).placeholder(R.drawable.ic_default_bg)
                            .error(R.drawable.ic_default_bg).into(holder.image);
                } else {
                    holder.image.setImageResource(R.drawable.ic_default_bg);
                }
            }
            holder.price.setText(String.format("¥%.2f", model.getPrice()));
            holder.num.setText("x" + model.getNum());

            // 失效宝贝 cannot be checked or ordered; the server's tips explain price or stock changes.
            String tip = !model.isGoodsStatus() ? "已失效"
                    : !TextUtils.isEmpty(model.getNumTip()) ? model.getNumTip() : model.getPriceTip();
            holder.tip.setText(tip);
            holder.tip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);

            holder.check.setEnabled(model.isGoodsStatus());
            holder.check.setImageResource(model.getIsSel() == 1 ? R.mipmap.sel : R.mipmap.issel);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.setIsSel(model.getIsSel() == 1 ? 0 : 1);
                    notifyDataSetChanged();
                    updateTotal();
                }
            });
            holder.num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isGoodsStatus()) {
                        openCountDialog(model);
                    }
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView check;
        ImageView image;
        TextView name;
        TextView subTitle;
        TextView price;
        TextView num;
        TextView tip;
    }
}
