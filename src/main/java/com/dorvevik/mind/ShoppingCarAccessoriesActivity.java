/*
 * Splits each goods passed in into single units, shows a column of choice views for every unit,
 * and returns the units with their summed price to the caller. onCreate reads the "items" and
 * optional "ticket" extras, addItems clones each goods once per unit and calls addItemViews for
 * each clone, and refreshTotalPrice sums the views kept in itemViews. Every view shares one
 * listener whose change callback sums the total again. submit stops while any kept view reports
 * invalid; otherwise it puts the units, total and ticket into the result and finishes with
 * RESULT_OK.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.cart.AttributeItemView;
import com.dorvevik.mind.view.cart.CartChangeListener;
import com.dorvevik.mind.view.cart.CartItemView;
import com.dorvevik.mind.view.cart.ColorItemView;
import com.dorvevik.mind.view.cart.CountItemView;
import com.dorvevik.mind.view.cart.CustomDescItemView;
import com.dorvevik.mind.view.cart.ExtraItemView;
import com.dorvevik.mind.view.cart.OptionItemView;
import com.dorvevik.mind.view.cart.SizeItemView;
import com.dorvevik.mind.view.cart.TitleItemView;

import java.util.ArrayList;

/*
 * 餐具、蜡烛和定制语 选择页
 */
public class ShoppingCarAccessoriesActivity extends BaseActivity {

	@BindView(R.id.all_price)
	TextView allPrice;
	@BindView(R.id.container)
	LinearLayout container;

	/**
	 * Sum of getPrice over itemViews, rebuilt from zero by refreshTotalPrice on every change and
	 * returned as the "totalPrice" extra.
	 */
	private double totalPrice;
	private String ticket;
	/**
	 * Holds one clone per unit, so a goods with quantity 3 becomes three entries, each with its
	 * own views and choices.
	 */
	ArrayList cartItems = new ArrayList();// 购物车
	/**
	 * Only option, extra, size, colour and count views enter this list, so only they are priced
	 * and validated; title, attribute and custom-description views are only shown.
	 */
	public ArrayList itemViews = new ArrayList();// 购物车View

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("餐具、蜡烛和定制语");
		setContentView(R.layout.activity_shopping_car_accessories);
		ButterKnife.bind(this);
		ArrayList<CartItem3> items = (ArrayList<CartItem3>) getIntent()
				.getSerializableExtra("items");
		ticket = getIntent().getStringExtra("ticket");

		// If addItems finishes the page on an empty list, refreshTotalPrice still runs here; with
		// no views the total is 0.
		addItems(items);
		refreshTotalPrice();
	}

	private void addItems(ArrayList<CartItem3> items) {
		// With no goods the page closes without calling setResult, so the caller receives
		// RESULT_CANCELED.
		if (items == null || items.size() == 0) {
			finish();
			return;
		}
		for (CartItem3 item : items) {
			// A quantity of 0 or less adds no clone, so that goods gets no views and is left out
			// of the result.
			int count = item.getQuantity();
			// 按数量拆成多个单件
			for (int i = 0; i < count; i++) {
				try {
					// A clone whose copy throws is only logged, and that unit gets no entry and no
					// views.
					CartItem3 newItem = (CartItem3) item.clone();
					cartItems.add(newItem);
					addItemViews(newItem);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		// The status is set only after every clone and its views exist, and only on the clones
		// held in cartItems.
		for (CartItem3 item : (ArrayList<CartItem3>) cartItems) {
			item.setStatus(1);
		}

	}

	/**
	 * Appends one unit's views to container in a fixed order: title, attribute, option, extra,
	 * size, colour, count, custom description. Any view whose getView() is null is skipped.
	 */
	private void addItemViews(CartItem3 item) {
		TitleItemView titleView = new TitleItemView(item, this, listener);
		container.addView(titleView.getView());

		AttributeItemView attributeView = new AttributeItemView(item, this, listener);
		if (attributeView.getView() != null) {
			container.addView(attributeView.getView());
		}
		OptionItemView option = new OptionItemView(item, this, listener);
		if (option.getView() != null) {
			itemViews.add(option);
			container.addView(option.getView());
		}
		ExtraItemView extra = new ExtraItemView(item, this, listener);
		if (extra.getView() != null) {
			itemViews.add(extra);
			container.addView(extra.getView());
		}
		SizeItemView size = new SizeItemView(item, this, listener);
		if (size.getView() != null) {
			itemViews.add(size);
			container.addView(size.getView());
		}
		ColorItemView color = new ColorItemView(item, this, listener);
		if (color.getView() != null) {
			itemViews.add(color);
			container.addView(color.getView());
		}
		CountItemView count = new CountItemView(item, this, listener);
		if (count.getView() != null) {
			itemViews.add(count);
			container.addView(count.getView());
		}
		CustomDescItemView customDesc = new CustomDescItemView(item, this, listener);
		if (customDesc.getView() != null) {
			container.addView(customDesc.getView());
		}
	}

	/**
	 * A field initialiser, so the listener exists before onCreate and is ready when addItemViews
	 * hands it to each view.
	 */
	CartChangeListener listener = new AccessoriesChangeListener(this);

	@OnClick(R.id.submit_btn)
	public void submit() {
		// The first view that fails isValid ends the submit. The page stays open and no result is
		// set.
		for (CartItemView view : (ArrayList<CartItemView>) itemViews) {
			if (!view.isValid()) {
				return;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("items", cartItems);
		intent.putExtra("totalPrice", totalPrice);
		// The ticket goes back only when it is non-empty, so the caller sees no "ticket" extra
		// otherwise.
		if (StringUtils.isNotEmpty(ticket)) {
			intent.putExtra("ticket", ticket);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 合计价格
	 */
	final void refreshTotalPrice() {

		totalPrice = 0;
		for (CartItemView view : (ArrayList<CartItemView>) itemViews) {
			totalPrice += view.getPrice();
		}
		// For example, views priced 10 and 5.5 give totalPrice 15.5, which is shown through
		// AppUtils.formatPrice after "¥".
		allPrice.setText("¥" + AppUtils.formatPrice(totalPrice));
	}

	/** Any change of an accessory's choice or count updates the total. */
	static class AccessoriesChangeListener implements CartChangeListener {
		final ShoppingCarAccessoriesActivity a;

		AccessoriesChangeListener(ShoppingCarAccessoriesActivity a) {
			this.a = a;
		}

		@Override
		public void onCartChanged(CartItem3 item) {
			a.refreshTotalPrice();
		}
	}
}
