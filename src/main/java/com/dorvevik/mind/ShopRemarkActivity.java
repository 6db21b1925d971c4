/*
 * Lets the user write a remark for each cart item passed in the "items" extra, with one inflated
 * row per item added to container. Each row's RemarkTextWatcher writes its text into its item and
 * shows the text's length. Confirm returns the same list, remarks filled in, as an RESULT_OK
 * result. A missing or empty list only shows a toast.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.dorvevik.mind.utils.StringUtils;
import android.text.Editable;
import android.text.TextWatcher;

public class ShopRemarkActivity extends BaseActivity {

	@BindView(R.id.container)
	LinearLayout container ;
	@BindView(R.id.confirm)
	Button confirm;
	/**
	 * Replaced in onCreate by the extra, so it is null when the extra is missing.
	 */
	ArrayList<com.dorvevik.mind.entity.CartItem3> items = new ArrayList<com.dorvevik.mind.entity.CartItem3>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_remark);
		// Binding must follow setContentView because it looks the views up in the content.
		ButterKnife.bind(this);
		setTitle("商品留言");
		items = (ArrayList<com.dorvevik.mind.entity.CartItem3>) getIntent().getSerializableExtra("items") ;
		if(items!=null && items.size()!=0){
			addRemarkViews(items);
		}else{
			showShortToast("程序员2B了");
		}
	}

	private void addRemarkViews(ArrayList<com.dorvevik.mind.entity.CartItem3> data) {
		for (com.dorvevik.mind.entity.CartItem3 item : data) {
			View view = createItemView(item);
			container.addView(view);
		}
		
	}
	@OnClick(R.id.confirm)
	public void onclick(){
		Intent intent = new Intent();
		// Returns the same item objects whose remarks the watchers have set.
		intent.putExtra("items", items) ;
		ShopRemarkActivity.this.setResult(RESULT_OK, intent);
		finish();
	}
	private View createItemView(com.dorvevik.mind.entity.CartItem3 data) {
		// Inflated without a parent, so the row root's layout_ attributes from XML are not
		// applied.
		View itemView = getLayoutInflater().inflate(R.layout.listitem_shop_remark, null) ;
		ImageView img = (ImageView) itemView.findViewById(R.id.goods_img_iv);
		TextView title = (TextView) itemView.findViewById(R.id.goods_name_tv);
		TextView price = (TextView) itemView.findViewById(R.id.remark_goods_price);
		TextView count = (TextView) itemView.findViewById(R.id.goods_count_tv);
		EditText remark = (EditText) itemView.findViewById(R.id.input_et);
		TextView remarkCount = (TextView) itemView.findViewById(R.id.remark_count_tv);
		Glide.with(this).load(data.getImgUrl()).into(img);
		count.setText("x" + data.getQuantity());
		title.setText(data.getName());
		price.setText("¥" + StringUtils.formatMoney(data.getPrice()));
		// The watcher is added before setText, so an existing remark also passes through it: "less
		// ice" is written back and its count shows 8.
		remark.addTextChangedListener(new RemarkTextWatcher(this, data, remarkCount));
		remark.setText(data.getRemark());
		return itemView ;
	}

	/** Keeps the item's remark as it is typed and shows how many characters it has. */
	static class RemarkTextWatcher implements TextWatcher {
		final ShopRemarkActivity a;
		final com.dorvevik.mind.entity.CartItem3 item;
		final TextView remarkCount;

		RemarkTextWatcher(ShopRemarkActivity a, com.dorvevik.mind.entity.CartItem3 item, TextView remarkCount) {
			this.a = a;
			this.item = item;
			this.remarkCount = remarkCount;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			item.setRemark(s.toString());
			// Counts characters: "abc" shows 3.
			remarkCount.setText(s.length() + "");
		}
	}
}
