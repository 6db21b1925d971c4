/*
 * Shows the user's favourite goods for the chosen city in a two-column grid, filtered by four
 * category tabs, with pull to refresh, paging and an edit mode for deleting. loadFavourites and
 * selectTab both go through loadFavouritesWithType to ApiClient, and FavouriteListCallback writes
 * each page into allItems and then builds or refreshes FavouriteAdapter. The selection lives in
 * displayItems: onItemTapped toggles it, and it is cleared on a reload or a delete. The flag
 * refreshing means more pages may follow, and refreshing2 means a request is in flight. page,
 * forceReload, city, selectedCardType and collectionType are shared by the listeners and the
 * callback, and the host activity must implement FavouriteEditCallback.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.dorvevik.mind.ChooseCityActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.FavouriteItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.FavouriteRefreshHeaderView;
import com.dorvevik.mind.view.LoadMoreStatus;

import java.util.ArrayList;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.StringUtils;
import java.util.List;

public class MyFavouriteFragment extends BaseFragment implements
		com.aspsine.irecyclerview.OnLoadMoreListener,
		com.aspsine.irecyclerview.OnRefreshListener {

	FavouriteEditCallback callback;
	ArrayList allItems = new ArrayList();
	ArrayList displayItems = new ArrayList();
	FavouriteAdapter adapter;
	/**
	 * Set from each reply to whether a full page came back, that is, whether more may follow; it
	 * starts true so the first request goes out.
	 */
	boolean refreshing = true;
	IRecyclerView recyclerView;
	/**
	 * The chosen city, read from preferences; an id of 0 means no city has been chosen yet.
	 */
	City city;
	/**
	 * True while a page request is out, which blocks onLoadMore.
	 */
	boolean refreshing2;
	LinearLayout tabBar;
	String tag = "ShopFavourListActivity";
	int page = 0;
	boolean editMode = false;
	/**
	 * Tells the next applied reply to replace the list instead of appending to it.
	 */
	boolean forceReload = false;
	private int pageSize = 20;
	private int screenWidth;
	View rootView;
	TextView titleView;
	private final int initialPage = 1;
	TextView cityView;
	private TextView tabIndex0;
	private TextView tabIndex3;
	private TextView tabIndex1;
	private TextView tabIndex2;
	private View headerView;
	/**
	 * Kept across loads: loadFavourites passes an empty type, which leaves this value unchanged.
	 */
	private String collectionType = "shopCollection";
	/**
	 * The last tab picked, as a string from "0" to "3". It stays empty until a tab is picked, and
	 * refresh, paging and a city change reuse it.
	 */
	private String selectedCardType = "";
	FavouriteLoadFooterView footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_favourite_shops,
				null);
		tabBar = (LinearLayout) rootView.findViewById(R.id.linearLayout_top);
		titleView = (TextView) rootView.findViewById(R.id.header_title);
		cityView = (TextView) rootView.findViewById(R.id.header_city);
		cityView.setOnClickListener(new CityClickListener(this));
		recyclerView = (IRecyclerView) rootView.findViewById(R.id.listview_product_list);
		// Two columns; getItemWidth sizes each cell to half the usable width.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

		FavouriteRefreshHeaderView headerView = new FavouriteRefreshHeaderView(
				getActivity());
		headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(
				getActivity(), 80)));
		recyclerView.setRefreshHeaderView(headerView);
		// The footer comes from the recycler view, and its status shows loading, the end or an
		// error.
		footerView = (FavouriteLoadFooterView) recyclerView
				.getLoadMoreFooterView();

		// Needs recyclerView to be set above, since the header is added to it.
		initHeaderView();

		recyclerView.setOnRefreshListener(this);
		recyclerView.setOnLoadMoreListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		screenWidth = AppUtils.getDisplayWidth(getActivity());

		city = PrefUtils.getCity(getActivity());
		// 尚未选择城市时先进入城市选择页
		if (city.getId() == 0) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChooseCityActivity.class);
			intent.putExtra("save", true);
			intent.putExtra("just", true);
			// Uses request code 1; onActivityResult reloads for the chosen city. Loading below
			// still runs with the unselected city.
			this.startActivityForResult(intent, 1);
		}

		// An adapter kept from an earlier view is attached again instead of reloading.
		if (adapter == null) {
			loadFavourites(false, "", "");
		} else {
			recyclerView.setIAdapter(adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the city picker: the list reloads from page 0 for the new city and the
		// current tab.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			city = PrefUtils.getCity(getActivity());
			loadFavourites(true, "", selectedCardType);
		}
		if (requestCode == 0 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// 已取消收藏的条目从列表中移除
			int id = data.getIntExtra("itemId", 0);
			// Without this extra, the item counts as still favoured and stays in the list.
			boolean b = data.getBooleanExtra("isFavor", true);
			if (!b) {
				// Removes by the goods' item id, not by the favourite's own id.
				adapter.removeItem(id);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Restarts at page 0. Setting refreshing2 makes onLoadMore() return early until it is cleared.
		footerView.setStatus(LoadMoreStatus.GONE);
		refreshing = true;
		refreshing2 = true;
		// Page 0 together with forceReload makes the reply clear both allItems and the selection.
		page = 0;
		forceReload = true;
		// forceLoad is false here, but refreshing was set above, so the request is still sent.
		loadFavourites(false, "", selectedCardType);
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is out or while editing.
		if (refreshing2 || editMode) {
			return;
		} else {
			// When there are no more pages, the refresh indicator is only turned off.
			if (!refreshing) {
				recyclerView.setRefreshing(false);
			} else {
				// Pages only when the footer allows it and some rows exist, so an empty list does
				// not page.
				if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
					footerView.setStatus(LoadMoreStatus.LOADING);
					refreshing2 = true;
					loadFavourites(false, "", selectedCardType);
				}

			}
		}
	}

	public void initHeaderView() {
		// The header view is inflated once and kept; later calls only rebind the tabs.
		if (headerView == null) {
			headerView = View.inflate(getActivity(), R.layout.layout_activity_header_index,
					null);
		}
		tabIndex0 = (TextView) headerView.findViewById(R.id.text_tab_index0);
		tabIndex3 = (TextView) headerView.findViewById(R.id.text_tab_index3);
		tabIndex1 = (TextView) headerView.findViewById(R.id.text_tab_index1);
		tabIndex2 = (TextView) headerView.findViewById(R.id.text_tab_index2);

		tabIndex0.setOnClickListener(tabClickListener);
		tabIndex3.setOnClickListener(tabClickListener);
		tabIndex1.setOnClickListener(tabClickListener);
		tabIndex2.setOnClickListener(tabClickListener);

		// Adding only into an empty header container keeps a single header even if this runs
		// again.
		if (recyclerView.getHeaderContainer().getChildCount() == 0) {
			recyclerView.addHeaderView(headerView);
		}
	}

	// 分类 tab 的点击监听
	private View.OnClickListener tabClickListener = new TabClickListener(this);

	public void selectTab(int type) {
		// Before onCreateView there is no view, so the tap is ignored.
		if (recyclerView != null) {
			recyclerView.setVisibility(View.VISIBLE);
			// All four tabs return to normal first and then only the picked one is highlighted; a
			// type outside 0 to 3 highlights none but still loads.
			tabIndex0.setBackgroundResource(R.drawable.tab_bg_normal);
			tabIndex3.setBackgroundResource(R.drawable.tab_bg_normal);
			tabIndex1.setBackgroundResource(R.drawable.tab_bg_normal);
			tabIndex2.setBackgroundResource(R.drawable.tab_bg_normal);
			switch (type) {
			case 0:
				tabIndex0.setBackgroundResource(R.drawable.tab_bg_selected);
				break;

			case 1:
				tabIndex1.setBackgroundResource(R.drawable.tab_bg_selected);
				break;

			case 2:
				tabIndex2.setBackgroundResource(R.drawable.tab_bg_selected);
				break;

			case 3:
				tabIndex3.setBackgroundResource(R.drawable.tab_bg_selected);
				break;
			}
			// For example, tab 2 gives cardType "2", and the load restarts at page 0 with the
			// current collectionType passed along.
			selectedCardType = String.valueOf(type);
			loadFavouritesWithType(true, "", selectedCardType,
					collectionType);
		}
	}

	public void loadFavourites(boolean forceLoad, final String type, String cardType) {
		// An empty collection type keeps the one already stored.
		loadFavouritesWithType(forceLoad, type, cardType, "");
	}

	public void loadFavouritesWithType(boolean forceReload, final String fragmentName,
			String cardType, String collectionType) {
		// A forced load restarts at page 0 and reopens paging.
		if (forceReload) {
			refreshing = true;
			this.forceReload = true;
			this.page = 0;
		}

		// The request is only sent while more pages may follow and a city is known; with city null
		// nothing happens.
		if (refreshing && city != null) {
			if (!TextUtils.isEmpty(collectionType)) {
				this.collectionType = collectionType;
			}
			// The request carries the current page, and the reply advances it.
			ApiClient.getFavourites(city.getId(), page, pageSize, fragmentName,
					cardType, this.collectionType, new FavouriteListCallback(this,
							fragmentName, cardType));

		}
	}

	public void showAllItems() {
		displayItems.clear();
		displayItems.addAll(allItems);
		// Selecting all before the first page arrives only fills the selection.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void clearDisplayedItems() {
		displayItems.clear();
		adapter.notifyDataSetChanged();
	}

	public void deleteSelected() {

		if (displayItems != null) {
			ArrayList collectionTypes = new ArrayList();
			for (Object obj : displayItems) {
				FavouriteItem mys = (FavouriteItem) obj;
				// The server gets favourite ids as strings. Rows leave the local list at once, and
				// since no callback is passed, the reply is not waited for.
				collectionTypes.add(String.valueOf(mys.getId()));
				allItems.remove(mys);
			}
			ApiClient.deleteFavourites(collectionTypes, null);
		}
		displayItems.clear();
		adapter.notifyDataSetChanged();

	}

	public int getItemWidth() {
		// Half the screen after 30 dp of gaps. For example, 1080 px wide with 30 dp = 90 px gives
		// (1080 - 90) / 2 = 495 px; the result is 0 when detached.
		return getActivity() == null ? 0 : (screenWidth - AppUtils.dip2px(
				getActivity(), 30)) / 2;
	}

	public void enterEditMode() {
		editMode = true;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView
				.getLayoutParams();
		// Makes 53.3 dp of room under the grid while editing; exitEditMode sets it back to 0.
		params.bottomMargin = AppUtils.dip2px(getActivity(), 53.3f);
		recyclerView.setLayoutParams(params);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Pull to refresh is off while editing, since a page-0 reload would clear the selection.
		recyclerView.setRefreshEnabled(false);
	}

	public void exitEditMode() {
		displayItems.clear();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView
				.getLayoutParams();
		params.bottomMargin = 0;
		recyclerView.setLayoutParams(params);
		editMode = false;

		recyclerView.setRefreshEnabled(true);
		// With nothing loaded, no rebind is done and nothing reloads.
		if (allItems.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FavouriteEditCallback, otherwise this cast throws
		// ClassCastException.
		this.callback = (FavouriteEditCallback) activity;
	}

	/** The city picker; the favourites are loaded for the city chosen. */
	static class CityClickListener implements View.OnClickListener {
		final MyFavouriteFragment fragment;

		CityClickListener(MyFavouriteFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ChooseCityActivity.class);
			intent.putExtra("save", true);
			intent.putExtra("just", true);
			// Uses the same request code 1 as the first-run picker, so onActivityResult reloads
			// for the new city.
			fragment.startActivityForResult(intent, 1);
		}
	}

	/** The header's four category tabs. */
	static class TabClickListener implements View.OnClickListener {
		final MyFavouriteFragment fragment;

		TabClickListener(MyFavouriteFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The clicked view is matched by identity against the four tab fields.
			if (v == fragment.tabIndex0) {
				fragment.selectTab(0);
			} else if (v == fragment.tabIndex1) {
				fragment.selectTab(1);
			} else if (v == fragment.tabIndex2) {
				fragment.selectTab(2);
			} else if (v == fragment.tabIndex3) {
				fragment.selectTab(3);
			}
		}
	}

	/**
	 * The favourite goods in two columns: picture, name and price. In edit mode a tap selects or
	 * unselects one (selected ones are displayItems) and the host's "select all" follows; else a
	 * tap opens the goods, whose answer (request 0) says whether it is still a favourite.
	 */
	static class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.Holder> {
		final MyFavouriteFragment fragment;

		FavouriteAdapter(MyFavouriteFragment fragment) {
			this.fragment = fragment;
		}

		/** Takes the goods with this id out of the list. */
		void removeItem(int itemId) {
			// Only the first row with that item id is removed, from both lists; when nothing
			// matches, nothing changes.
			for (int i = 0; i < fragment.allItems.size(); i++) {
				FavouriteItem item = (FavouriteItem) fragment.allItems.get(i);
				if (item.getItemId() == itemId) {
					fragment.allItems.remove(i);
					fragment.displayItems.remove(item);
					notifyDataSetChanged();
					return;
				}
			}
		}

		@Override
		public int getItemCount() {
			return fragment.allItems.size();
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			FrameLayout cell = new FrameLayout(context);
			int padding = AppUtils.dip2px(context, 5);
			cell.setPadding(padding, padding, padding, padding);
			cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The picture is square and as wide as the cell; while the width is unknown (0) it
			// wraps its content.
			int width = fragment.getItemWidth();
			column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView name = new TextView(context);
			name.setMaxLines(2);
			column.addView(name);
			TextView price = new TextView(context);
			price.setTextColor(Color.rgb(190, 42, 42));
			column.addView(price);
			cell.addView(column);
			CheckBox check = new CheckBox(context);
			// The check box ignores taps so the cell's listener receives them.
			check.setClickable(false);
			check.setFocusable(false);
			cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			return new Holder(cell, image, name, price, check);
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			final FavouriteItem item = (FavouriteItem) fragment.allItems.get(position);
			if (StringUtils.isNotEmpty(item.getImageUrl())) {
				// Glide bound to the fragment ties image loads to the fragment's lifecycle.
				Glide.with(fragment).load(item.getImageUrl()).into(holder.image);
			} else {
				holder.image.setImageDrawable(null);
			}
			holder.name.setText(item.getName());
			// An empty price shows nothing; otherwise "¥" comes before the price, for example
			// "¥12".
			holder.price.setText(StringUtils.isEmpty(item.getPrice()) ? "" : "¥" + item.getPrice());
			holder.check.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
			// Checked when the item is in the selection, matched by equals.
			holder.check.setChecked(fragment.displayItems.contains(item));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onItemTapped(item);
				}
			});
		}

		static class Holder extends RecyclerView.ViewHolder {
			final ImageView image;
			final TextView name;
			final TextView price;
			final CheckBox check;

			Holder(View itemView, ImageView image, TextView name, TextView price, CheckBox check) {
				super(itemView);
				this.image = image;
				this.name = name;
				this.price = price;
				this.check = check;
			}
		}
	}

	/** Edit mode: the tapped goods is selected or unselected; else its detail opens. */
	final void onItemTapped(FavouriteItem item) {
		if (editMode) {
			// Toggles membership. For example, with 4 rows loaded, picking the last unpicked one
			// makes 4 == 4, and the host's select-all turns on.
			if (displayItems.contains(item)) {
				displayItems.remove(item);
			} else {
				displayItems.add(item);
			}
			adapter.notifyDataSetChanged();
			if (callback != null) {
				callback.updateSelectAll(displayItems.size() == allItems.size());
			}
			return;
		}
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), ShopItemDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("itemId", item.getItemId());
		// cityId is 0 when no city is set.
		intent.putExtra("cityId", city == null ? 0 : city.getId());
		intent.putExtra("r", tag);
		// Request 0: the detail screen's answer tells onActivityResult whether the goods is still
		// a favourite.
		startActivityForResult(intent, 0);
	}

	/** A page of favourites; page 0 replaces the list, a short page is the last. */
	static class FavouriteListCallback extends ApiCallback {
		final MyFavouriteFragment fragment;
		final String fragmentName;
		final String cardType;

		FavouriteListCallback(MyFavouriteFragment fragment, String fragmentName, String cardType) {
			this.fragment = fragment;
			this.fragmentName = fragmentName;
			this.cardType = cardType;
		}

		@Override
		public void success(Object obj) {
			// Cleared first, so paging can resume even if the view is gone.
			fragment.refreshing2 = false;
			if (fragment.getActivity() == null || fragment.recyclerView == null) {
				return;
			}
			fragment.recyclerView.setRefreshing(false);
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			// A forced reload or page 0 replaces the list and drops the selection.
			if (fragment.forceReload || fragment.page == 0) {
				fragment.allItems.clear();
				fragment.displayItems.clear();
				fragment.forceReload = false;
			}
			fragment.allItems.addAll(list);
			fragment.page++;
			// With pageSize 20, a reply of 20 rows keeps paging on and hides the footer; a reply
			// of 7 rows stops paging and the footer shows the end.
			fragment.refreshing = list.size() >= fragment.pageSize;
			fragment.footerView.setStatus(fragment.refreshing ? LoadMoreStatus.GONE : LoadMoreStatus.THE_END);
			if (fragment.adapter == null) {
				fragment.adapter = new FavouriteAdapter(fragment);
				fragment.recyclerView.setIAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			// On failure the page is not advanced, so the next load asks for the same page again.
			fragment.refreshing2 = false;
			if (fragment.getActivity() == null || fragment.recyclerView == null) {
				return;
			}
			fragment.recyclerView.setRefreshing(false);
			fragment.footerView.setStatus(LoadMoreStatus.ERROR);
			fragment.showToast(msg);
		}
	}
}
