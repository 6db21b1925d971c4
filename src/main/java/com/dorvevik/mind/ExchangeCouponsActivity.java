package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.GoodsInfo;
import com.dorvevik.mind.entity.Coupon;

import java.util.ArrayList;

/**
 * Chooses the coupon of a goods order: the coupons usable on it ("couponResp"), those whose
 * minimum fits the order's "price", or one got by typing its exchange code. The choice goes back
 * as "data" (none chosen: no "data").
 */
public class ExchangeCouponsActivity extends BaseActivity {

	ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	ListView listView;
	EditText codeInput;
	double price;
	String goodsId;
	String unitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择优惠券");
		Intent intent = getIntent();
		price = intent.getDoubleExtra("price", 0);
		goodsId = intent.getStringExtra("goodsId");
		unitId = intent.getStringExtra("unitId");
		Object resp = intent.getSerializableExtra("couponResp");
		if (resp instanceof GoodsInfo.CouponResponse && ((GoodsInfo.CouponResponse) resp).getList() != null) {
			for (Coupon coupon : ((GoodsInfo.CouponResponse) resp).getList()) {
				if (!coupon.isExpired() && coupon.getMinPrice() <= price) {
					coupons.add(coupon);
				}
			}
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout codeRow = new LinearLayout(this);
		codeInput = new EditText(this);
		codeInput.setHint("输入优惠码兑换");
		codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button exchange = new Button(this);
		exchange.setText("兑换");
		exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
		codeRow.addView(exchange);
		root.addView(codeRow);
		Button none = new Button(this);
		none.setText("不使用优惠券");
		none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		root.addView(none);
		listView = new ListView(this);
		root.addView(listView);
		setContentView(root);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon coupon = coupons.get(position);
				if (coupon.getMinPrice() > price) {
					showShortToast("该优惠券不能用于此订单");
					return;
				}
				choose(coupon);
			}
		});
		showCoupons();
	}

	void showCoupons() {
		ArrayList<String> rows = new ArrayList<String>();
		for (Coupon coupon : coupons) {
			rows.add(coupon.getName() + "  ￥" + coupon.getValue()
					+ (coupon.getMinPrice() > 0 ? "（满" + coupon.getMinPrice() + "可用）" : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	void choose(Coupon coupon) {
		Intent data = new Intent();
		data.putExtra("data", coupon);
		setResult(RESULT_OK, data);
		finish();
	}

	void exchange() {
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showShortToast("请输入优惠码");
			return;
		}
		ApiClient.exchangeCoupon(code, goodsId, unitId, new ApiCallback() {
			@Override
			public void success(Object obj) {
				if (isFinishing() || !(obj instanceof Coupon)) {
					return;
				}
				Coupon coupon = (Coupon) obj;
				if (coupon.getMinPrice() > price) {
					showShortToast("该优惠券不能用于此订单");
					coupons.add(coupon);
					showCoupons();
					return;
				}
				choose(coupon);
			}

			@Override
			public void failure(int errorCode, String msg) {
				if (!isFinishing()) {
					showShortToast(msg);
				}
			}
		});
	}
}
