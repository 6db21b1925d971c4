/*
 * Shows a dialog-style screen for changing how many of one cart item to buy, starting from the
 * count passed in the launching intent. The plus and minus controls and typed input keep the count
 * between 1 and an upper limit held in goodsNum. That limit is the matching sub-item's stock when
 * a user is logged in, and 99 otherwise. goodsNumStatus greys out whichever control has hit a
 * bound. On confirm, a logged-in user's count is posted to the server, and a logged-out user's
 * count is written to the local cart table.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.CartModel;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 更改购物车数量
public class CartCountChangeActivity extends Activity implements
        View.OnClickListener {

    private Button btnCancel = null;
    private Button btnConfirm = null;
    private EditText itemNum = null;
    private TextView itemDown = null;
    private TextView itemUp = null;
    /**
     * Cart entry passed in as the "obj" extra; its number, sub-id and goods model drive the
     * logged-in limit and the confirm request.
     */
    private CartModel cartModel = null;
    /**
     * Upper bound shared by the plus button and the text watcher; only goodsNumStatus assigns it,
     * so it stays 0 until that first runs.
     */
    private int goodsNum = 0;
    /**
     * Local cart row from the "goods" extra; edited and saved only on the logged-out path.
     */
    private DBGoods dbgoods = null;
    private IDatabaseManager databaseManager = null;

    // 判断加减按钮的可点状态
    private void goodsNumStatus() {
        // Computes the limit, then picks colours from the current count, reading empty text as 1.
        // For example, count 3 with limit 10 makes both controls black, count 10 with limit 10
        // greys the plus, count 1 with limit 5 greys the minus, and count 1 with limit 1 greys
        // both.
        int num;
        // 判断是否登陆然后做处理
        if (isLogin()) {
            goodsNum = cartModel.getGoodsModel().getNumber();
            if (!TextUtils.isEmpty(String.valueOf(cartModel.getGoodsSubId()))) {
                if (cartModel.getGoodsModel().getListSub() != null) {
                    // When a sub-item id matches, the goods-level number is replaced by that
                    // sub-item's stock.
                    for (GoodsSubModel goodsSubModel : cartModel.getGoodsModel()
                            .getListSub()) {
                        if (goodsSubModel.getId() == cartModel.getGoodsSubId()) {
                            goodsNum = goodsSubModel.getGoodsRepertory();
                        }
                    }
                }
            }
        } else {
            // 未登录时数量上限为99
            goodsNum = 99;
        }
        if (!TextUtils.isEmpty(itemNum.getText().toString())) {
            num = Integer.parseInt(itemNum.getText().toString());
        } else {
            num = 1;
        }
        if (num > 1 && num < goodsNum) {
            itemUp.setTextColor(this.getResources().getColor(R.color.black));
            itemDown.setTextColor(this.getResources().getColor(R.color.black));
        } else if (num == 99 || (num == goodsNum && goodsNum != 1)) {
            itemUp.setTextColor(this.getResources().getColor(R.color.c10));
            itemDown.setTextColor(this.getResources().getColor(R.color.black));
        } else if (num == 1 && num < goodsNum) {
            itemUp.setTextColor(this.getResources().getColor(R.color.black));
            itemDown.setTextColor(this.getResources().getColor(R.color.c10));
        } else if (num == 1 && 1 == goodsNum) {
            itemUp.setTextColor(this.getResources().getColor(R.color.c10));
            itemDown.setTextColor(this.getResources().getColor(R.color.c10));
        } else if (num == 1) {
            itemDown.setTextColor(this.getResources().getColor(R.color.c10));
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.getParcelableExtra("obj") != null) {
                // Either extra may be absent, leaving its field null.
                cartModel = (CartModel) intent.getParcelableExtra("obj");
            }
            if (intent.getParcelableExtra("goods") != null) {
                dbgoods = intent.getParcelableExtra("goods");
            }
        }
        databaseManager = DatabaseManager.getInstance(getApplicationContext());
    }

    private void initListener() {
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // Tapping the dimmed area outside the dialog closes the screen.
        findViewById(R.id.layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // An empty listener on the dialog body takes its clicks so they don't fall through to the
        // outer layout and close it.
        findViewById(R.id.dialog_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拦截对话框区域的点击，避免触发外层的关闭
                    }
                });
        itemUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text starts from 0, so the first press yields 1.
                int num = 0;
                try {
                    if (!TextUtils.isEmpty(itemNum.getText().toString())) {
                        num = Integer.parseInt(itemNum.getText().toString());
                    }
                    num++;
                    // The increment is discarded once it reaches 99 or passes the limit, so from
                    // "98" a press does nothing.
                    if (num >= 99 || num > goodsNum) {
                        return;
                    }
                    if (!isLogin()) {
                        // When logged out, the row is only changed in memory here; it is stored
                        // when confirm is pressed.
                        dbgoods.setGoodsNum(String.valueOf(num));
                    }
                    itemNum.setText(num + "");
                    goodsNumStatus();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        itemDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = 0;
                try {
                    if (!TextUtils.isEmpty(itemNum.getText().toString())) {
                        num = Integer.parseInt(itemNum.getText().toString());
                    }
                    num--;
                    // From "1" or empty text the decrement would go below 1, so the press is
                    // ignored.
                    if (num < 1) {
                        return;
                    }
                    if (!isLogin()) {
                        dbgoods.setGoodsNum(String.valueOf(num));
                    }
                    itemNum.setText(num + "");
                    goodsNumStatus();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        itemNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) CartCountChangeActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the Enter key still reach the field's default handling
                // after the keyboard is hidden.
                return false;
            }
        });
        itemNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text counts as 0, so clearing the field is allowed and is not clamped.
                int num = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s
                        .toString());
                if (num > goodsNum) {
                    // A typed value over the limit is replaced by the limit, for example "12"
                    // becomes "5" when goodsNum is 5. This setText fires the watcher once more
                    // with a value that no longer exceeds it.
                    itemNum.setText(goodsNum + "");
                }
                goodsNumStatus();
                // Setting text resets the cursor, so it is moved back to the end to allow
                // continued typing.
                itemNum.setSelection(itemNum.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        itemDown = (TextView) findViewById(R.id.item_down);
        itemUp = (TextView) findViewById(R.id.item_up);
        itemNum = (EditText) findViewById(R.id.item_num);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        if (cartModel != null) {
            // This runs before initListener attaches the TextWatcher, so this initial text is not
            // clamped against goodsNum while it is still 0.
            itemNum.setText(cartModel.getNum() + "");
            itemNum.setSelection(itemNum.getText().length());
        }
    }

    // 更改商品数量
    private void updateGoods(int id, int num) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The stored user's name is sent as the token, so this is only reached after isLogin has
        // confirmed a user with a name.
        params.put("token", getDbUser().getName());
        params.put("id", id);
        params.put("num", num);
        ApiClient.postParams(CartCountChangeActivity.this,
                "v1/gift_basket/update_num", false, this, params,
                new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject jsonObject) {
                        // The response is first passed to the session helpers, which may log out
                        // on expiry or store a renewed token, before its status is read.
                        AuthUtil.logoutIfExpired(CartCountChangeActivity.this,
                                jsonObject);
                        AuthUtil.saveTokenFromResponse(
                                CartCountChangeActivity.this, jsonObject,
                                getDbUser());
                        String msg = jsonObject.optString("msg");
                        int status = jsonObject.optInt("status");
                        if (status == 200) {
                            // Flags the cart list to reload, because the server now holds the new
                            // count.
                            ShoppingCartFragment.needRefresh = true;
                            finish();
                        } else {
                            Toast.makeText(CartCountChangeActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void requestError(RequestError requestError) {

                    }

                });
    }

    public DBUser getDbUser() {
        // Reads every stored user and treats the first one as the current account; returns null
        // when none is stored.
        List<DBUser> users = new ArrayList<DBUser>();
        users = databaseManager.listUsers();
        if (users == null || users.size() == 0) {
            return null;
        }
        return users.get(0);
    }

    public Boolean isLogin() {
        // Logged in means a stored user exists and has a non-empty name; each call queries the
        // database again.
        if (getDbUser() == null || TextUtils.isEmpty(getDbUser().getName())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        }
        if (v == btnConfirm) {
            if (isLogin()) {
                if (!TextUtils.isEmpty(itemNum.getText().toString())) {
                    // Empty text sends nothing and leaves the dialog open; otherwise the cart
                    // entry id is narrowed to int for the request, and the screen closes only
                    // after the server replies.
                    updateGoods((int) cartModel.getId(), Integer.parseInt(itemNum.getText()
                            .toString()));
                }
            } else {
                // Logged out, the typed text is stored in the local cart; empty text keeps the count.
                dbgoods.setGoodsNum(TextUtils.isEmpty(itemNum.getText()) ? dbgoods.getGoodsNum() : itemNum.getText().toString());
                databaseManager.addOrUpdateCart(dbgoods);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shopping);
        // The order is required: initData sets cartModel, which initView reads. goodsNumStatus
        // needs itemNum from initView and sets goodsNum before initListener attaches the watcher
        // that clamps against it.
        initData();
        initView();
        goodsNumStatus();
        initListener();
    }
}
