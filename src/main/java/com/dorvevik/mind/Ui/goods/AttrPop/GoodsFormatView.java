/*
 * Shows one attribute as a title above a flow of RadioButtons, one per value, each tagged with its
 * GoodsAttrValueModel. The buttons sit in a plain FlowLayout, not a RadioGroup, so a single
 * checked button is kept by hand: each path that checks one first unchecks the rest. The enabled
 * flag marks availability and is toggled from outside by id. Every method that walks the children
 * casts them to RadioButton, so only buttons built by setAttribute may be added.
 */
package com.dorvevik.mind.Ui.goods.AttrPop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.OriginalFlowLayout.FlowLayout;

import java.util.ArrayList;

public class GoodsFormatView extends LinearLayout implements View.OnClickListener {
	private TextView title;
	private FlowLayout flowLayout;
	private GoodsAttributeModel attribute;
	private ArrayList<GoodsAttrValueModel> attriValues;
	private ArrayList<GoodsSubModel> subModels;
	private OnAttrClickListener onAttrClickListener;

	public interface OnAttrClickListener {
		public void onAttrClick(GoodsAttributeModel attribute,
				RadioButton radioButton);
	}

	public GoodsFormatView(Context context) {
		super(context);
		init(context);
	}

	public GoodsFormatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GoodsFormatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the layout with attach set to true, so the title and flow layout are children of
	 * this view before any lookup.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.buy_format_view, this, true);
		title = (TextView) findViewById(R.id.buy_item_format_title);
		flowLayout = (FlowLayout) findViewById(R.id.buy_item_format_layout);
	}

	public ArrayList<GoodsAttrValueModel> getAttriValues() {
		return attriValues;
	}

	/**
	 * Returns the first checked button's value, or null when none is checked.
	 */
	public GoodsAttrValueModel getSelectedValue() {
		GoodsAttrValueModel model = null;
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			if (radioButton.isChecked() && radioButton.getTag() != null && radioButton.getTag() instanceof GoodsAttrValueModel) {
				model = (GoodsAttrValueModel) radioButton.getTag();
				break;
			}
		}
		return model;
	}

	public void setAttriValues(ArrayList<GoodsAttrValueModel> attri) {
		this.attriValues = attri;
	}

	/**
	 * A null attribute or null value list leaves the view unchanged. Otherwise all buttons are
	 * rebuilt, so earlier checked and enabled states are lost.
	 */
	public void setAttribute(GoodsAttributeModel attri) {
		if (attri == null) {
			return;
		}
		if (attri.getListGv() == null) {
			return;
		}
		attribute = attri;
		this.attriValues = attri.getListGv();
		flowLayout.removeAllViews();
		Context context = this.getContext();
		title.setText(attri.getName());
		// Sizes the buttons to fit three per row: screen width minus two large paddings and six
		// small ones (a left and right margin for each of three buttons), divided by three. For
		// example, 1080 - 2*30 - 6*10 = 960, which gives 320 per button. A result of zero or less
		// falls back to wrap content.
		float mHW = AppUtils.getScreenWidth(context)
				- 2 * getResources().getDimension(R.dimen.large_padding) - 6
				* getResources().getDimension(R.dimen.small_padding);
		mHW = mHW / 3;
		for (int index = 0; index < attriValues.size(); index++) {
			GoodsAttrValueModel model = attriValues.get(index);
			RadioButton attriItem = new RadioButton(context);
			attriItem.setTag(model);
			FlowLayout.LayoutParams layoutParams;
			if (0 < mHW) {
				layoutParams = new FlowLayout.LayoutParams((int) mHW,
						AppUtils.dpToPx(24, context));
			} else {
				layoutParams = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT,
						AppUtils.dpToPx(24, context));
			}
			layoutParams.setMargins(
					getResources().getDimensionPixelSize(R.dimen.small_padding),
					getResources().getDimensionPixelSize(R.dimen.small_padding),
					getResources().getDimensionPixelSize(R.dimen.small_padding),
					getResources().getDimensionPixelSize(R.dimen.small_padding));
			// Width is at least 71dp even when the computed width is smaller.
			attriItem.setMinWidth(AppUtils.dpToPx(71, context));
			attriItem.setText(model.getName());
			attriItem.setLayoutParams(layoutParams);
			// Hides the radio mark; the background selector and colour state list show the checked
			// and disabled looks.
			attriItem.setButtonDrawable(android.R.color.transparent);
			attriItem.setTextColor(context.getResources().getColorStateList(
					R.color.color_goods_attr));
			attriItem.setBackgroundResource(R.drawable.selector_goods_attr);
			attriItem.setGravity(Gravity.CENTER);
			attriItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.f4));
			attriItem.setOnClickListener(this);
			flowLayout.addView(attriItem);
		}
	}

	public FlowLayout getFlowLayout() {
		return flowLayout;
	}

	@Override
	public void onClick(View view) {
		if (view != null && view.getTag() != null
				&& view.getTag() instanceof GoodsAttrValueModel) {
			if (view.isEnabled()) {
				for (int index = 0; index < flowLayout.getChildCount(); index++) {
					RadioButton chlidAt = (RadioButton) flowLayout
							.getChildAt(index);
					chlidAt.setChecked(false);
				}
				RadioButton radioButton = (RadioButton) view;
				radioButton.setChecked(true);
			}
			if (onAttrClickListener != null) {
				onAttrClickListener.onAttrClick(attribute,
						(RadioButton) view);
			}
		}
	}

	public void setOnAttrClickListener(OnAttrClickListener onAttrClickListener) {
		this.onAttrClickListener = onAttrClickListener;
	}

	/**
	 * Checks the first button with this id and re-enables it. An unknown id changes nothing.
	 */
	public void setSelectedAttr(int id) {
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			if (((GoodsAttrValueModel) radioButton.getTag()).getId() == id) {
				selectButton(radioButton);
				break;
			}
		}
	}

	/**
	 * An id of 0 is ignored. Otherwise every button's check state is set, and enabled states and
	 * the listener are left alone.
	 */
	public void setSelectedAttrClearStateNoListener(int id) {
		if (id == 0) {
			return;
		}
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			int aId = ((GoodsAttrValueModel) radioButton.getTag()).getId();
			if (aId == id) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
	}

	/**
	 * Re-enables the button before checking it, so a forced selection is never left greyed out.
	 */
	public void selectButton(View view) {
		if (view != null && view.getTag() != null
				&& view.getTag() instanceof GoodsAttrValueModel) {
			if (!view.isEnabled()) {
				view.setEnabled(true);
			}
			for (int index = 0; index < flowLayout.getChildCount(); index++) {
				RadioButton chlidAt = (RadioButton) flowLayout.getChildAt(index);
				chlidAt.setChecked(false);
			}
			RadioButton radioButton = (RadioButton) view;
			radioButton.setChecked(true);
		}
	}

	/**
	 * Also unchecks the button, so getSelectedValue does not return a value that has just been
	 * disabled.
	 */
	public void setDisableAttr(int id) {
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			if (((GoodsAttrValueModel) radioButton.getTag()).getId() == id) {
				radioButton.setEnabled(false);
				radioButton.setChecked(false);
				break;
			}
		}
	}

	public void setEnableAttr(int id) {
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			if (((GoodsAttrValueModel) radioButton.getTag()).getId() == id) {
				radioButton.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * A null or empty list leaves the previous value in place.
	 */
	public void setSubModels(ArrayList<GoodsSubModel> subModels) {
		if (subModels == null || subModels.size() == 0) {
			return;
		}
		this.subModels = subModels;
	}

	/**
	 * Returns every button to enabled and unchecked.
	 */
	public void clearSelection() {
		for (int index = 0; index < flowLayout.getChildCount(); index++) {
			RadioButton radioButton = (RadioButton) flowLayout.getChildAt(index);
			radioButton.setEnabled(true);
			radioButton.setChecked(false);
		}
	}
}
