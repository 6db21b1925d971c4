/*
 * Lets the user add paid extras to an order item and hands the choice back to the caller. onCreate
 * reads an AddressEntity passed as the "entity" extra. setupViews then shows only the sections
 * whose price or count is set, prefilling them from any OrderDetail already stored in that entity.
 * Counter clicks, toggle listeners and digit cells change activity fields and then call
 * calculateTotal, which sums those fields and also wires the submit button. submit copies the
 * fields into a fresh OrderDetail, stores it in the entity and returns the entity with RESULT_OK.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.entity.AddressEntity;
import com.dorvevik.mind.entity.ExtraInfo;
import com.dorvevik.mind.entity.ItemInfo;
import com.dorvevik.mind.entity.OrderDetail;
import com.dorvevik.mind.entity.PriceInfo;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyGridView;

import java.text.DecimalFormat;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import java.util.ArrayList;
import com.dorvevik.mind.utils.DialogUtils;

public class OrderAdditionActivity extends BaseActivity implements OnClickListener {

	String className = "OrderAdditionActivity";
	private final String tag = "OrderAdditionActivity";
	/**
	 * The entity received in the intent; after submit it is returned in the result with its
	 * OrderDetail replaced.
	 */
	AddressEntity orderEntity;
	private TextView packageCountView;
	private TextView extraCountView;
	private TextView pieceCountView;
	/**
	 * Counters start at 0 or at the saved count, and onClick never lowers them below 0;
	 * calculateTotal multiplies each by its unit price.
	 */
	private int packageCount;
	private int extraCount;
	int pieceCount;

	/**
	 * Unit prices stay 0 while their section is hidden, so a hidden section adds nothing to the
	 * total.
	 */
	private double packagePrice = 0;
	private double extraPrice = 0;


	/**
	 * Price per piece, set only when the item's price is not zero.
	 */
	private double pieceUnitPrice = 0;
	private MyGridView packageGrid;
	/**
	 * Backs the piece grid: one digit cell per counted piece, added and removed by the piece
	 * buttons.
	 */
	private SelectAdapter packageAdapter;
	private MyGridView numberGrid;
	/**
	 * Backs the number grid, with a fixed number of cells taken from the item's number count.
	 */
	private SelectAdapter numberAdapter;
	EditText messageInput;
	ToggleButton checkToggle;

	ToggleButton anonymousToggle;
	EditText contactInput;
	EditText remarkInput;
	/**
	 * Sum of the paid message and paid remark prices while their toggles are on; both check
	 * listeners add to and subtract from this one field.
	 */
	double fixedFee = 0;
	/**
	 * Added to every total; nothing in this class assigns it, so here it stays 0.
	 */
	double baseTotal = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views use it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_addition);
		// Without this entity there is nothing to show, so the activity reports a parameter error
		// and finishes; the return keeps setupViews from running on null.
		orderEntity = (AddressEntity) getIntent().getSerializableExtra(
				"entity");
		if (orderEntity == null) {
			showShortToast("参数错误");
			finish();
			return;
		}

		setTitle(orderEntity.getTitle());
		// A non-null detail means extras were chosen before; each section below restores its
		// counts or text from it.
		orderDetail= orderEntity.getOrderDetail();

		setupViews();
	}

	private void setupViews() {
		TextView descView = (TextView) findViewById(R.id.desc);
		descView.setText(orderEntity.getDescription());
		descView.setVisibility(StringUtils.isEmpty(orderEntity
				.getDescription()) ? View.GONE : View.VISIBLE);

		PriceInfo data = orderEntity.getPackageInfo();
		// A section is shown only when its price counts as non-zero; otherwise its rows are hidden
		// and its count view stays null, which onClick checks for.
		if (data != null && !isZeroPrice(data.getPrice())) {
			findViewById(R.id.package_row).setVisibility(View.VISIBLE);
			TextView packageUnitPriceView = (TextView) findViewById(R.id.package_unit_price);
			packagePrice= data.getPrice();
			packageUnitPriceView.setText("￥" + formatPrice(data.getPrice()) + "/套");
			packageCountView = (TextView) findViewById(R.id.package_count);
			packageCount = 0;
			if (orderDetail != null) {
				packageCount = orderDetail.getPackageCount();
			}
			packageCountView.setText("" + packageCount);
			findViewById(R.id.package_add).setOnClickListener(this);
			findViewById(R.id.package_lost).setOnClickListener(this);

		} else {
			findViewById(R.id.package_title_row).setVisibility(View.GONE);
			findViewById(R.id.package_row).setVisibility(View.GONE);
		}

		data = orderEntity.getExtraPriceInfo();
		if (data != null && !isZeroPrice(data.getPrice())) {
			findViewById(R.id.extra_row).setVisibility(View.VISIBLE);
			TextView priceView = (TextView) findViewById(R.id.extra_price);
			extraPrice = data.getPrice();
			priceView.setText("￥" + formatPrice(data.getPrice()));
			extraCount = 0;
			if (orderDetail != null) {
				extraCount = orderDetail.getExtraCount();
			}
			extraCountView = (TextView) findViewById(R.id.extra_count);
			extraCountView.setText("" + extraCount);
			findViewById(R.id.extra_add).setOnClickListener(this);
			findViewById(R.id.extra_lost).setOnClickListener(this);
		} else {
			findViewById(R.id.extra_row).setVisibility(View.GONE);
			findViewById(R.id.package_title_row).setVisibility(View.GONE);
		}

		ItemInfo item = orderEntity.getItemInfo();
		final LinearLayout pieceLayout = (LinearLayout) findViewById(R.id.piece_layout);
		
		// The item block appears when it has a price, a number count, or both; the number grid and
		// the piece row are then decided separately.
		if (item != null
				&& (!isZeroPrice(item.getPrice()) || item.getNumberCount() != 0)) {
			if (item.getNumberCount() != 0) {
				findViewById(R.id.number_row).setVisibility(View.VISIBLE);
				final int count = item.getNumberCount();
				numberGrid = (MyGridView) findViewById(R.id.number_grid);
				// The blank adapter is replaced when a saved detail exists, so earlier digits
				// reappear; saved digits beyond count are dropped and missing ones stay blank.
				this.numberAdapter = new SelectAdapter(this, count);
				if (orderDetail != null) {
					numberAdapter = new SelectAdapter(this, orderDetail.getSelectedNumbers(), count);
				}
				numberGrid.setAdapter(numberAdapter);
			} else {
				findViewById(R.id.number_row).setVisibility(View.GONE);
			}

			if (!isZeroPrice(item.getPrice())) {
				findViewById(R.id.piece_row).setVisibility(View.VISIBLE);
				TextView priceView = (TextView) findViewById(R.id.piece_price);
				pieceUnitPrice = item.getPrice();
				priceView.setText("￥" + formatPrice(item.getPrice()) + "/支");
				pieceCount = 0;
				pieceCountView = (TextView) findViewById(R.id.piece_count);
				// The watcher is attached before the first setText, so the starting count already
				// decides whether pieceLayout shows: visible above 0, hidden at 0.
				pieceCountView.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable arg0) {
						String string = arg0.toString();
						int count = Integer.valueOf(string);
						pieceLayout.setVisibility(count > 0 ? View.VISIBLE
								: View.GONE);

					}

					@Override
					public void beforeTextChanged(CharSequence arg0,
							int arg1, int arg2, int arg3) {

					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

				});
				packageGrid = (MyGridView) findViewById(R.id.piece_grid);
				// pieceCount is still 0 here, so without a saved detail the grid starts empty.
				// With a detail, the grid gets one cell per comma-separated saved digit, and
				// pieceCount is taken from the detail's own count.
				packageAdapter = new SelectAdapter(this, pieceCount);
				if (orderDetail != null) {
					pieceCount = orderDetail.getPieceCount();
					packageAdapter = new SelectAdapter(this, orderDetail.getPieceNumbers());
				}
				packageGrid.setAdapter(packageAdapter);
				pieceCountView.setText("" + pieceCount);
				findViewById(R.id.piece_add).setOnClickListener(this);
				findViewById(R.id.piece_lost).setOnClickListener(this);
			} else {
				findViewById(R.id.piece_row).setVisibility(View.GONE);
			}

		} else {
			findViewById(R.id.piece_row).setVisibility(View.GONE);
			findViewById(R.id.number_row).setVisibility(View.GONE);
			findViewById(R.id.number_title_row).setVisibility(View.GONE);
			pieceLayout.setVisibility(View.GONE);
		}

		ExtraInfo extras = orderEntity.getMessageInfo();
		if (extras != null
				&& (extras.getType() != 0 || (!isZeroPrice(extras.getPrice())))) {
			findViewById(R.id.order_message).setVisibility(View.VISIBLE);
			checkToggle = (ToggleButton) findViewById(R.id.special_toggle);

			// The length filter caps typed and pasted text at the given maximum, and the hint
			// shows the same number.
			int max = extras.getMaxLength();

			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(max);

			messageInput = (EditText) findViewById(R.id.msg_txt);
			messageInput.setFilters(filterArray);
			messageInput.setHint(String.format("在这里写下留言(%d字以内)",
					max));
			// A message with a type but no price is free: the free layout shows and no listener is
			// attached, so the toggle never changes the fee. Otherwise the paid layout shows and
			// the toggle adds the price to fixedFee.
			if (extras.getType() != 0 && isZeroPrice(extras.getPrice())) {

				findViewById(R.id.special_liuyan_0price_type)
						.setVisibility(View.GONE);
				findViewById(R.id.special_liuyan_free_type)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.special_liuyan_0price_type)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.special_liuyan_free_type)
						.setVisibility(View.GONE);

				checkToggle
						.setOnCheckedChangeListener(new ExtraCheckListener(
								this, extras));
				checkToggle.setChecked(false);
				TextView priceView = (TextView) findViewById(R.id.order_price);
				priceView.setText("￥" + formatPrice(extras.getPrice()));
			}

			// The toggle was just set to false, so restoring a saved 1 flips it and, in the paid
			// case, the listener adds the price back to fixedFee before the total is computed.
			if (orderDetail != null) {
				checkToggle
						.setChecked(orderDetail.getMessageChecked() == 1 ? true : false);
				if (StringUtils.isNotEmpty(orderDetail.getMessage())) {
					messageInput.setText(orderDetail.getMessage());
				}
			}
		} else {
			findViewById(R.id.order_message).setVisibility(View.GONE);
		}

		extras = orderEntity.getRemarkInfo();
		if (extras != null && (extras.getType() != 0 || (!isZeroPrice(extras.getPrice())))) {
			findViewById(R.id.address_row)
					.setVisibility(View.VISIBLE);
			remarkInput = (EditText) findViewById(R.id.remark);
			contactInput = (EditText) findViewById(R.id.contact);
			anonymousToggle = (ToggleButton) findViewById(R.id.anonymous_toggle);
			int max = extras.getMaxLength();

			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(max);
			remarkInput.setFilters(filterArray);
			remarkInput.setHint(String.format("留言(%d字以内)", max));

			// Same free-or-paid split as the message: a free remark shows the contact and remark
			// fields directly, and a paid one shows its price and counts it through the anonymous
			// toggle.
			if (isZeroPrice(extras.getPrice()) && extras.getType() != 0) {
				findViewById(R.id.additional_info_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.remark_title_row).setVisibility(View.GONE);
				remarkInput.setVisibility(View.VISIBLE);
				contactInput.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.additional_info_layout).setVisibility(View.GONE);
				findViewById(R.id.remark_title_row).setVisibility(View.VISIBLE);
				TextView priceView = (TextView) findViewById(R.id.remark_price);
				priceView.setText("￥" + formatPrice(extras.getPrice()));
				anonymousToggle
						.setOnCheckedChangeListener(new RemarkCheckListener(
								this, extras));
				anonymousToggle.setChecked(false);
			}

			if (orderDetail != null) {
				if (StringUtils.isNotEmpty(orderDetail.getRemark())) {
					remarkInput.setText(orderDetail.getRemark());
				}
				if (StringUtils.isNotEmpty(orderDetail.getContact())) {
					contactInput.setText(orderDetail.getContact());
				}

				// As with the message toggle, restoring 1 runs the paid listener, which adds the
				// remark price to fixedFee.
				anonymousToggle.setChecked(orderDetail
						.getAnonymous() == 1 ? true : false);
			}
		} else {
			findViewById(R.id.address_row)
					.setVisibility(View.GONE);
		}

		TextView noticeView = (TextView) findViewById(R.id.notice);
		noticeView.setText(orderEntity.getNotice());
		// Computing the total last picks up every restored count and toggle fee, and attaches the
		// submit listener.
		calculateTotal();
	}

	/**
	 * Treats any price below 0.00000001 as zero, negatives included: 0.005 is not zero, while 0
	 * and -1 are.
	 */
	public boolean isZeroPrice(double price) {
		return price - 0 < 0.00000001;
	}

	private String formatPrice(double price) {
		// Always two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(price);
	}

	private boolean isSingleDigit(int size) {
		return size >= 0 && size <= 9;
	}

	/**
	 * Holds the detail read from the entity at start and, during submit, the one being built.
	 */
	private OrderDetail orderDetail;

	final void submit() {
		// A fresh detail is built on every submit, so any value not set below keeps OrderDetail's
		// own default rather than the earlier value.
		orderDetail = new OrderDetail();
		orderDetail.setId(orderEntity.getId());

		orderDetail.setPackageCount(packageCount);

		orderDetail.setExtraCount(extraCount);
		
		orderDetail.setPieceCount(pieceCount);

		if (numberAdapter!=null&&numberAdapter.getCount() != 0) {
			orderDetail.setSelectedNumbers(numberAdapter.getSelected());
		}

		// Submitting stops here while any piece cell still has no digit; the toast asks the user
		// to choose one, and no result is sent.
		if (packageAdapter!=null&&packageAdapter.hasUnselected()) {
			showShortToast("还有收费数字蜡烛没有选择数字");
			return;
		}

		// Piece digits are stored only when there is at least one piece.
		if (packageAdapter!=null&&packageAdapter.getCount() != 0&&pieceCount!=0) {
			orderDetail.setPieceNumbers(packageAdapter.getSelected());
		}

		// Set to 1 only when the message toggle itself is switched on.
		orderDetail.setMessageChecked(checkToggle != null && checkToggle.isChecked() ? 1 : 0);

		if (messageInput != null) {
			String message = messageInput.getText().toString();
			orderDetail.setMessage(message);
		}
		// contactInput and remarkInput are looked up together in setupViews, so a non-null contact
		// field means the remark field exists too. Anonymous is only ever set to 1, and only when
		// its toggle is checked.
		if (contactInput != null) {
			String contact = contactInput.getText().toString();
			String remark = remarkInput.getText().toString();
			if (anonymousToggle != null) {
				if (anonymousToggle.isChecked()) {
					orderDetail.setAnonymous(1);
				}
			}
			orderDetail.setContact(contact);
			orderDetail.setRemark(remark);
		}

		// The total is recomputed from the current fields rather than read from the screen.
		orderDetail.setTotal(calculateTotal());
		orderEntity.setOrderDetail(orderDetail);
		// The caller gets the whole entity back under the same "entity" key it was started with.
		Intent data = new Intent();
		data.putExtra("entity", orderEntity);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the GrowingIO analytics agent before handling it.
		VdsAgent.onClick(this, v);
		// The minus buttons clamp at 0, so repeated taps at 0 leave the count there.
		switch (v.getId()) {
		case R.id.package_add:
			packageCount++;
			break;
		case R.id.package_lost:
			packageCount--;
			if (packageCount < 0) {
				packageCount = 0;
			}
			break;
		case R.id.extra_lost:
			extraCount--;
			if (extraCount < 0) {
				extraCount = 0;
			}
			break;
		case R.id.extra_add:
			extraCount++;
			break;
		case R.id.piece_lost:
			pieceCount--;
			if (pieceCount < 0) {
				pieceCount = 0;
			}
			// removeItem does nothing on an empty list, so a tap at 0 pieces leaves the grid
			// unchanged.
			if (packageAdapter!=null) {
				packageAdapter.removeItem();
			}
			break;
		case R.id.piece_add:
			// One more piece is allowed only while the count is 4 or less, so the maximum is 5; a
			// sixth tap shows the limit toast.
			if (pieceCount <= 4) {
				pieceCount++;
				if (packageAdapter!=null) {
					packageAdapter.addItem();
				}
			} else {
				showShortToast("最多选择5个");
			}
			break;
		}
		// Views of hidden sections were never looked up and are null, so each refresh is guarded.
		if (packageCountView != null) {
			packageCountView.setText("" + packageCount);
		}
		if (extraCountView != null) {
			extraCountView.setText("" + extraCount);
		}
		if (pieceCountView != null) {
			pieceCountView.setText("" + pieceCount);
		}
		calculateTotal();
	}

	final double calculateTotal() {
		// Example: one package at 10.00 × 2, one extra at 5.00, 3 pieces at 1.50 and a 2.00 paid
		// message give 20 + 5 + 4.5 + 2 = 31.50.
		double total = packagePrice * packageCount
				+ extraPrice * extraCount
				+ pieceCount * pieceUnitPrice + fixedFee;
		total += baseTotal;
		TextView priceView = (TextView) findViewById(R.id.price);
		priceView.setText("￥" + formatPrice(total));

		// The submit button is wired here, so it has no listener until the first total is
		// computed; each call replaces the previous listener.
		findViewById(R.id.submit_btn)
				.setOnClickListener(new SubmitClickListener(this));
		return total;
	}

	/** The paid message: its price counts in the total while it is switched on. */
	static class ExtraCheckListener implements CompoundButton.OnCheckedChangeListener {
		final OrderAdditionActivity a;
		final ExtraInfo extras;

		ExtraCheckListener(OrderAdditionActivity a, ExtraInfo extras) {
			this.a = a;
			this.extras = extras;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking adds the price and unchecking removes it: with a 3.00 remark on, turning a
			// 2.00 message on gives 5.00, and turning it off again gives 3.00. Anything under
			// 0.001 is reset to 0, so small floating-point remainders never show.
			a.fixedFee += isChecked ? extras.getPrice() : -extras.getPrice();
			if (a.fixedFee < 0.001) {
				a.fixedFee = 0;
			}
			a.calculateTotal();
		}
	}

	/** The paid anonymous remark: its price counts in the total while it is switched on. */
	static class RemarkCheckListener implements CompoundButton.OnCheckedChangeListener {
		final OrderAdditionActivity a;
		final ExtraInfo extras;

		RemarkCheckListener(OrderAdditionActivity a, ExtraInfo extras) {
			this.a = a;
			this.extras = extras;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Shares fixedFee with the message listener, so both fees add up while both toggles
			// are on.
			a.fixedFee += isChecked ? extras.getPrice() : -extras.getPrice();
			if (a.fixedFee < 0.001) {
				a.fixedFee = 0;
			}
			a.calculateTotal();
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		final OrderAdditionActivity a;

		SubmitClickListener(OrderAdditionActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.submit();
		}
	}

	/**
	 * The number candles: one cell a candle showing its digit ("?" until chosen); a tap picks the
	 * digit. The choice is kept as the digits joined by ",".
	 */
	static class SelectAdapter extends BaseAdapter {
		final OrderAdditionActivity a;
		/**
		 * One string per cell; an empty string marks a cell with no digit yet, which is what
		 * hasUnselected looks for.
		 */
		final ArrayList<String> digits = new ArrayList<String>();

		SelectAdapter(OrderAdditionActivity a, int count) {
			this.a = a;
			for (int i = 0; i < count; i++) {
				digits.add("");
			}
		}

		SelectAdapter(OrderAdditionActivity a, String selected, int count) {
			this(a, count);
			// Saved digits are trimmed, so "3, 7" gives "3" and "7"; a null string fills nothing.
			String[] saved = selected == null ? new String[0] : selected.split(",");
			for (int i = 0; i < saved.length && i < count; i++) {
				digits.set(i, saved[i].trim());
			}
		}

		SelectAdapter(OrderAdditionActivity a, String selected) {
			// The cell count is the number of split parts; String.split drops trailing empty
			// parts, so "3,," gives one cell and "" gives none.
			this(a, selected, selected == null || selected.length() == 0 ? 0 : selected.split(",").length);
		}

		String getSelected() {
			// Blank cells stay as empty parts: cells 3, blank, 5 give "3,,5".
			return TextUtils.join(",", digits);
		}

		boolean hasUnselected() {
			return digits.contains("");
		}

		void addItem() {
			digits.add("");
			notifyDataSetChanged();
		}

		void removeItem() {
			if (!digits.isEmpty()) {
				digits.remove(digits.size() - 1);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return digits.size();
		}

		@Override
		public Object getItem(int position) {
			return digits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled TextViews are reused, and every property is set again below, so a reused
			// cell never keeps an old digit.
			TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 16, 0, 16);
			String digit = digits.get(position);
			cell.setText(digit.length() == 0 ? "?" : digit);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen row index equals the digit because choices lists 0 to 9 in order;
					// the captured position says which cell to update.
					final String[] choices = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
					DialogUtils.showListDialog(a, "选择数字", choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							digits.set(position, choices[which]);
							notifyDataSetChanged();
						}
					});
				}
			});
			return cell;
		}
	}
}
