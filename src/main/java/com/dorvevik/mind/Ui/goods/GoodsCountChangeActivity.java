package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.goods.AttrPop.GoodsBuyPopup;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;

// 更改购买数量
/**
 * Quantity dialog of the buy popup (GoodsBuyPopup). It edits the popup's shared buyCount: "obj" is
 * the selected sub (may be null), "goods" the goods. The limit is the sub's stock, else the goods'
 * number, and never more than 99. Confirm stores the count and returns RESULT_OK, after which the
 * detail screen redraws the popup's count and price.
 */
public class GoodsCountChangeActivity extends Activity implements View.OnClickListener {

    private Button btnCancel;
    private Button btnConfirm;
    private EditText itemNum;
    private TextView itemDown;
    private TextView itemUp;
    private GoodsSubModel subModel;
    private GoodsModel goods;
    private int goodsNum = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shopping);
        initData();
        initView();
        goodsNumStatus();
        initListener();
    }

    private void initData() {
        subModel = getIntent().getParcelableExtra("obj");
        goods = getIntent().getParcelableExtra("goods");
        // 库存上限: the sub's stock when one is selected, else the goods' number; 99 at most.
        if (subModel != null) {
            goodsNum = subModel.getGoodsRepertory();
        } else if (goods != null) {
            goodsNum = goods.getNumber();
        }
        goodsNum = Math.min(goodsNum, 99);
    }

    private void initView() {
        itemDown = (TextView) findViewById(R.id.item_down);
        itemUp = (TextView) findViewById(R.id.item_up);
        itemNum = (EditText) findViewById(R.id.item_num);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        itemNum.setText(String.valueOf(Math.max(Math.min(GoodsBuyPopup.buyCount, goodsNum), 1)));
        itemNum.setSelection(itemNum.getText().length());
    }

    private void initListener() {
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        itemUp.setOnClickListener(this);
        itemDown.setOnClickListener(this);
        // 点击对话框外部关闭
        findViewById(R.id.layout).setOnClickListener(this);
        findViewById(R.id.dialog_layout).setOnClickListener(null);
        itemNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed count above the limit is put back to the limit.
                if (getNum() > goodsNum) {
                    itemNum.setText(String.valueOf(goodsNum));
                    itemNum.setSelection(itemNum.getText().length());
                }
                goodsNumStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The typed count; empty or unreadable text counts as 0.
     */
    private int getNum() {
        String text = itemNum.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 加减按钮的可点状态: black when the step is possible, c10 when not
    private void goodsNumStatus() {
        int num = getNum();
        itemUp.setTextColor(getResources().getColor(num < goodsNum ? R.color.black : R.color.c10));
        itemDown.setTextColor(getResources().getColor(num > 1 ? R.color.black : R.color.c10));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_up) {
            int num = getNum() + 1;
            if (num <= goodsNum) {
                itemNum.setText(String.valueOf(num));
                itemNum.setSelection(itemNum.getText().length());
            }
        } else if (id == R.id.item_down) {
            int num = getNum() - 1;
            if (num >= 1) {
                itemNum.setText(String.valueOf(num));
                itemNum.setSelection(itemNum.getText().length());
            }
        } else if (id == R.id.btn_confirm) {
            int num = getNum();
            // Nothing in stock or an empty field: the count stays as it was.
            if (num < 1 || goodsNum < 1) {
                finish();
                return;
            }
            GoodsBuyPopup.buyCount = num;
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.btn_cancel || id == R.id.layout) {
            finish();
        }
    }
}
