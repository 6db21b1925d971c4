/*
 * Holds one goods model and the ordered list of attribute selector views, shared through a single
 * static instance, so every caller works on the same product until reset clears it. Call setup
 * before the lookups: with no model or no views, most methods return null, zero or do nothing. The
 * value chosen in each view, taken in view order, is joined into a comma-separated id string and
 * compared with each sub model's id string to find the matching variant. updateStockStates asks
 * GoodsSubModel.calcGoodsStock for the stock of each candidate value, given the choices in earlier
 * views, and enables or disables the value from that result.
 */
package com.dorvevik.mind.Ui.goods.AttrPop;

import android.text.TextUtils;

import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;

import java.util.ArrayList;
import java.util.Arrays;

public class GoodsAttrManager {
	/**
	 * Created eagerly and never replaced, so the state below persists between screens unless reset
	 * is called.
	 */
	private static GoodsAttrManager instance = new GoodsAttrManager();
	private GoodsModel goodsModel;
	private ArrayList<GoodsFormatView> formatViews;

	public static GoodsAttrManager getInstance() {
		return instance;
	}

	public void setGoodsModel(GoodsModel goodsModel) {
		this.goodsModel = goodsModel;
	}

	/**
	 * The string holds integer ids, one per view in view order; for example "12,40" selects 12 in
	 * the first view and 40 in the second. If the count differs from the number of views, nothing
	 * changes. A non-numeric part throws NumberFormatException, which findMatchingSubModel
	 * catches.
	 */
	public void setSelectedAttrs(String attriStr) {
		if (TextUtils.isEmpty(attriStr)) {
			return;
		}
		if (formatViews == null || formatViews.size() == 0 || goodsModel == null || goodsModel.getListSub() == null || goodsModel.getListSub().size() == 0) {
			return;
		}
		String[] selectedAttrs = attriStr.split(",");
		if (formatViews.size() == selectedAttrs.length) {
			for (int index = 0; index < formatViews.size(); index++) {
				// setSelectedAttr goes through selectButton, which re-enables the button, so a
				// value that stock checks disabled can still end up selected here.
				formatViews.get(index).setSelectedAttr(Integer.parseInt(selectedAttrs[index]));
			}
		}
	}

	public void setFormatViews(ArrayList<GoodsFormatView> formatViews) {
		this.formatViews = formatViews;
	}

	public void setup(ArrayList<GoodsFormatView> formatViews, GoodsModel goodsModel) {
		setGoodsModel(goodsModel);
		setFormatViews(formatViews);
	}

	public void reset() {
		goodsModel = null;
		formatViews = null;
	}

	/**
	 * Every view must have a selection; the first view without one makes the result null. With
	 * selections 12 and 40 the key is "12,40", and the first sub model whose id string equals it
	 * exactly is returned, so order and spacing must match.
	 */
	public GoodsSubModel getSelectedSubModel() {
		if (formatViews == null || goodsModel == null) {
			return null;
		}
		StringBuffer valueIds = new StringBuffer();
		for (int index = 0; index < formatViews.size(); index++) {
			GoodsFormatView formatView = formatViews.get(index);
			GoodsAttrValueModel selectedValue = formatView.getSelectedValue();
			if (selectedValue == null) {
				return null;
			} else {
				valueIds.append(selectedValue.getId() + ",");
			}
		}
		// Removes the trailing comma left by the loop, turning "12,40," into "12,40".
		if(valueIds.length() > 1) {
			if(valueIds.charAt(valueIds.length() - 1) == ',') {
				valueIds.deleteCharAt(valueIds.length() - 1);
			}
		}
		if (valueIds.length() > 0) {
			ArrayList<GoodsSubModel> listSub = goodsModel.getListSub();
			if(listSub != null) {
				for (int index = 0; index < listSub.size(); index++) {
					GoodsSubModel subModel = listSub.get(index);
					if(subModel.getAttrValusIds().equals(valueIds.toString())) {
						return subModel;
					}
				}
			}
		}
		return null;
	}

	public double getMinPrice() {
		double min = 0.00;
		if (goodsModel == null || goodsModel.getListSub() == null || goodsModel.getListSub().size() == 0) {
			return min;
		} else {
			ArrayList<GoodsSubModel> listSub = goodsModel.getListSub();
			// Seeded from the first price rather than 0.00, so an all-positive list does not
			// report 0 as its minimum.
			min = listSub.get(0).getPrice();
			for (int index = 0; index < listSub.size(); index++) {
				double price = listSub.get(index).getPrice();
				if (price < min) {
					min = price;
				}
			}
		}
		return min;
	}

	public double getMaxPrice() {
		// Starts at 0.00, so the result is never below zero.
		double max = 0.00;
		if (goodsModel == null || goodsModel.getListSub() == null || goodsModel.getListSub().size() == 0) {
			return max;
		} else {
			ArrayList<GoodsSubModel> listSub = goodsModel.getListSub();
			for (int index = 0; index < listSub.size(); index++) {
				double price = listSub.get(index).getPrice();
				if (price > max) {
					max = price;
				}
			}
		}
		return max;
	}

	/**
	 * Scans the views in order. For the first view, each value is checked alone. For each later
	 * view, each value is checked together with the ids chosen in all earlier views. An earlier
	 * view with no selection contributes -1 in its position. For example, with colour 5 selected,
	 * size value 9 is checked with [5, 9]. Values with zero stock are disabled, and disabling also
	 * unchecks them.
	 */
	public void updateStockStates() {
		if (formatViews == null || goodsModel == null) {
			return;
		}
		ArrayList<Integer> selectedAttrIds = new ArrayList<Integer>();

		for (int index = 0; index < formatViews.size(); index++) {
			GoodsFormatView formatView = formatViews.get(index);
			if(index == 0) {
				for (int attriIndex = 0; attriIndex < formatView.getAttriValues().size(); attriIndex++) {
					GoodsAttrValueModel attrValueModel = formatView.getAttriValues().get(attriIndex);
					ArrayList<Integer> tSelectedAttrIds = new ArrayList<Integer>(Arrays.asList(attrValueModel.getId()));
					int totalStock = GoodsSubModel.calcGoodsStock(tSelectedAttrIds, goodsModel.getListSub());
					if(totalStock == 0) {
						formatView.setDisableAttr(attrValueModel.getId());
					} else {
						formatView.setEnableAttr(attrValueModel.getId());
					}
				}
				if(formatView.getSelectedValue() != null) {
					selectedAttrIds.add(formatView.getSelectedValue().getId());
				} else {
					selectedAttrIds.add(-1);
				}
			} else {
				if(formatView.getAttriValues() != null) {
					for (int attriIndex = 0; attriIndex < formatView.getAttriValues().size(); attriIndex++) {
						GoodsAttrValueModel attrValueModel = formatView.getAttriValues().get(attriIndex);
						ArrayList<Integer> tSelectedAttrIds = new ArrayList<Integer>();
						tSelectedAttrIds.addAll(selectedAttrIds);
						tSelectedAttrIds.add(attrValueModel.getId());
						int totalStock = GoodsSubModel.calcGoodsStock(tSelectedAttrIds, goodsModel.getListSub());
						if(totalStock == 0) {
							formatView.setDisableAttr(attrValueModel.getId());
						} else {
							formatView.setEnableAttr(attrValueModel.getId());
						}
					}
				}
				if(formatView.getSelectedValue() != null) {
					selectedAttrIds.add(formatView.getSelectedValue().getId());
				} else {
					selectedAttrIds.add(-1);
				}
			}

		}
	}

	/**
	 * Returns null if no view has a selection. Unselected views are skipped when building the key,
	 * so a partial choice can match. Sub models with repertory of zero or less are passed over.
	 * The first match's full id list is pushed back into the views, which fills in the unselected
	 * ones.
	 */
	public GoodsSubModel findMatchingSubModel() {
		GoodsSubModel subModel = null;
		if (formatViews == null || formatViews.size() == 0 || goodsModel == null || goodsModel.getListSub() == null || goodsModel.getListSub().size() == 0) {
			return subModel;
		}
		ArrayList<GoodsSubModel> listSub = goodsModel.getListSub();
		StringBuffer valueIds = new StringBuffer();
		for (int index = 0; index < formatViews.size(); index++) {
			GoodsFormatView formatView = formatViews.get(index);
			GoodsAttrValueModel selectedValue = formatView.getSelectedValue();
			if (selectedValue != null) {
				valueIds.append(selectedValue.getId() + ",");
			}
		}
		if(valueIds.length() > 0) {
			if(valueIds.charAt(valueIds.length() - 1) == ',') {
				valueIds.deleteCharAt(valueIds.length() - 1);
			}
		}
		if (valueIds.length() != 0) {
			for (int index = 0; index < listSub.size(); index++) {
				GoodsSubModel gSubModel = listSub.get(index);
				if(gSubModel != null) {
					if(gSubModel.getGoodsRepertory() <= 0) {
						continue;
					}
					if(matchesSelectedValues(gSubModel.getAttrValusIds())) {
						subModel = gSubModel;
						// If pushing the ids fails, the match is still returned unless a later sub
						// model matches and replaces it.
						try{
							setSelectedAttrs(gSubModel.getAttrValusIds());
							break;
						} catch(Exception e) {
							// keep this match as fallback and look for another one
						}
					}
				}
			}
		}
		return subModel;
	}

	/**
	 * Compares by position, and views without a selection act as wildcards. For example, a lone
	 * selection of 40 in the second view matches both "12,40" and "7,40". Extra ids beyond the
	 * view count are ignored.
	 */
	private boolean matchesSelectedValues(String attrValusIds) {
		String[] ids = attrValusIds.split(",");
		for (int index = 0; index < formatViews.size(); index++) {
			GoodsAttrValueModel selectedValue = formatViews.get(index).getSelectedValue();
			if (selectedValue == null) {
				continue;
			}
			if (index >= ids.length || !ids[index].equals(String.valueOf(selectedValue.getId()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each view's tag must hold its GoodsAttributeModel, or the cast fails. The selected value,
	 * which may be null, is written into that model, so the returned list holds the tag objects
	 * themselves, now updated.
	 */
	public ArrayList<GoodsAttributeModel> getSelectedAttributes() {
		if (goodsModel == null) {
			return null;
		}
		if (!goodsModel.isHasAttr()) {
			return null;
		}
		if (formatViews == null || formatViews.size() == 0) {
			return null;
		}
		ArrayList<GoodsAttributeModel> attributes = new ArrayList<GoodsAttributeModel>();
		for (int index = 0; index < formatViews.size(); index++) {
			GoodsFormatView formatView = formatViews.get(index);
			GoodsAttributeModel attr = (GoodsAttributeModel) formatView.getTag();
			attr.setSeGv(formatView.getSelectedValue());
			attributes.add(attr);
		}
		return attributes;
	}
}
