/*
 * Shows the user's saved collections page by page in a pull list, and lets the host activity
 * switch it into an edit mode where rows are picked and deleted. Loads go from loadCollections to
 * ApiClient, and CollectionListCallback writes each page into allItems and then builds or
 * refreshes the CollectionAdapter, which draws its rows from allItems. The picked rows live in
 * displayItems: onItemTapped fills it, deleteSelected sends it, and CollectionDeleteCallback then
 * takes those rows out of allItems. page, hasMore and refreshing are shared between the pull
 * listeners and the list callback, and the host activity must implement FavouriteEditCallback.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.view.PullListView;

import java.util.ArrayList;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.CollectionItem;
import com.dorvevik.mind.utils.StringUtils;
import java.util.List;
import org.json.JSONObject;

public class MyFavouriteCollectionFragment extends BaseFragment implements
		me.maxwin.view.XListView.IXListViewListener {

	/**
	 * Host activity, set in onAttach; it is told whether every row is selected.
	 */
	FavouriteEditCallback callback;
	/**
	 * Every loaded collection in load order; these are the adapter's rows.
	 */
	ArrayList allItems = new ArrayList();
	/**
	 * Holds the rows selected in edit mode; the adapter always shows allItems, and this list only
	 * drives the check boxes.
	 */
	ArrayList displayItems = new ArrayList();
	CollectionAdapter adapter;
	/**
	 * True while a page request is out; onLoadMore is ignored until the list callback clears it.
	 */
	boolean refreshing;
	PullListView listView;
	TextView hintView;
	/**
	 * Becomes false once a page comes back shorter than pageSize, and loadCollections then sends
	 * nothing.
	 */
	boolean hasMore = true;
	String tag = "ShopFavourListActivity";
	/**
	 * Next page to request, starting at 0; it is advanced by one per applied page and reset by
	 * onRefresh.
	 */
	int page = 0;
	boolean editMode = false;
	boolean refreshRequested = false;
	private int pageSize = 20;
	private int screenWidth;
	/**
	 * Banner height in pixels, set in onActivityCreated before any cell is built.
	 */
	int imageHeight;
	private String collectionType = "shopCollection";
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_favourite_activitys,
				null);
		hintView = (TextView) rootView.findViewById(R.id.header_title);
		listView = (PullListView) rootView
				.findViewById(R.id.listview_product_list);
		// Both pulls report to this fragment: pulling down calls onRefresh and pulling up calls
		// onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The banner height below follows the screen width: a 720 px wide screen gives 720 * 176 /
		// 330 = 384 px.
		super.onActivityCreated(savedInstanceState);
		// 图片高度按 330:176 的宽高比计算
		imageHeight = getScreenWidth() * 176 / 330;
		screenWidth = AppUtils.getDisplayWidth(getActivity());
		// An adapter kept from an earlier view is only attached to the new list, without loading
		// again.
		if (adapter == null) {
			loadCollections();
		} else {
			listView.setAdapter(adapter);
		}

	}

	@Override
	public int getScreenWidth() {
		// When the fragment is detached, 720 px is assumed so the height math still has a width.
		if (getActivity() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			return dm.widthPixels;
		} else {
			return 720;
		}
	}

	public void loadCollections() {
		// Once the last page has arrived nothing is sent; onRefresh sets hasMore again.
		if (hasMore) {
			// The callback records the page it was made for, so page must hold the wanted page
			// before this call.
			ApiClient.getShopCollections(page, pageSize, collectionType,
					new CollectionListCallback(this));
		}
	}

	/**
	 * Selects every loaded row, for the host's select-all.
	 */
	public void showAllItems() {
		displayItems.clear();
		displayItems.addAll(allItems);
		adapter.notifyDataSetChanged();
	}

	public void clearDisplayedItems() {
		displayItems.clear();
		adapter.notifyDataSetChanged();
	}

	public void deleteSelected() {

		// With nothing selected, no request is made.
		if (displayItems != null && displayItems.size() > 0) {
			ArrayList collectionTypes = new ArrayList();

			for (Object obj : displayItems) {
				com.dorvevik.mind.entity.CollectionItem mys = (com.dorvevik.mind.entity.CollectionItem) obj;
				// The server deletes by collection id; removal from the local list waits for
				// CollectionDeleteCallback.
				collectionTypes.add(mys.getCollectionId());
			}
			ApiClient.deleteShopCollections(collectionTypes, new CollectionDeleteCallback(this));
		}
	}

	@Override
	public void onRefresh() {
		// In edit mode the pull is only ended, and the list and its selection are kept as they
		// are.
		if (editMode) {
			listView.stopRefresh();
		} else {
			// Starting over at page 0 makes the callback replace allItems rather than append to
			// it.
			hasMore = true;
			refreshing = true;
			page = 0;
			refreshRequested = true;
			listView.setPullLoadEnable(true);

			loadCollections();

		}
	}

	@Override
	public void onLoadMore() {
		// A load already in flight, including a refresh, makes this pull do nothing.
		if (!refreshing) {
			if (!hasMore) {
				listView.stopLoadMore();
			} else {
				refreshing = true;
				loadCollections();
			}
		}
	}

	public void enterEditMode() {
		// Adds 53.3 dp of padding under the list while editing; exitEditMode sets it back to 0.
		listView.setPadding(0, 0, 0, AppUtils.dip2px(getActivity(), 53.3f));
		editMode = true;
		// Rebinding shows the check boxes, since getView reads editMode.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void exitEditMode() {
		// Leaving edit mode drops the selection.
		displayItems.clear();
		editMode = false;
		listView.setPadding(0, 0, 0, 0);
		// editMode is already false at this point, so onRefresh() takes its reload path rather than only
		// stopping the refresh.
		if (allItems.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FavouriteEditCallback, otherwise this cast throws
		// ClassCastException.
		this.callback = (FavouriteEditCallback) activity;
	}

	/**
	 * The saved collections as banners (330:176) with their titles. In edit mode a tap selects or
	 * unselects one (selected ones are displayItems) and the host's "select all" follows; else a
	 * tap opens the collection's page.
	 */
	static class CollectionAdapter extends BaseAdapter {
		final MyFavouriteCollectionFragment fragment;

		CollectionAdapter(MyFavouriteCollectionFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return fragment.allItems.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.allItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			FrameLayout cell;
			// A recycled cell is reused as it is; its children stay in the order image 0, title 1,
			// check box 2, and the getChildAt lookups below depend on that order.
			if (convertView instanceof FrameLayout) {
				cell = (FrameLayout) convertView;
			} else {
				cell = new FrameLayout(context);
				int padding = AppUtils.dip2px(context, 8);
				cell.setPadding(padding, padding, padding, 0);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						fragment.imageHeight));
				TextView title = new TextView(context);
				// A translucent black strip lets the white title read over the picture.
				title.setBackgroundColor(0x66000000);
				title.setTextColor(Color.WHITE);
				title.setPadding(padding, padding / 2, padding, padding / 2);
				cell.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
				CheckBox check = new CheckBox(context);
				// The check box takes no taps, so a tap anywhere on the cell reaches the cell's
				// click listener.
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			final CollectionItem item = (CollectionItem) fragment.allItems.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			if (StringUtils.isNotEmpty(item.getImage())) {
				Glide.with(context).load(item.getImage()).into(image);
			} else {
				// Without an image, the reused cell's old picture is cleared.
				image.setImageDrawable(null);
			}
			((TextView) cell.getChildAt(1)).setText(item.getTitle());
			CheckBox check = (CheckBox) cell.getChildAt(2);
			check.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
			// The checked state comes from membership in the selection, using the item's equals.
			check.setChecked(fragment.displayItems.contains(item));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onItemTapped(item);
				}
			});
			return cell;
		}
	}

	/** Edit mode: the tapped collection is selected or unselected; else its page opens. */
	final void onItemTapped(CollectionItem item) {
		if (editMode) {
			// Toggles membership. For example, with 3 rows loaded, picking the third makes the
			// sizes 3 == 3, and the host is told that everything is selected.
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
		// When the fragment is detached or the item has no URL, the tap does nothing.
		if (getActivity() == null || StringUtils.isEmpty(item.getUrl())) {
			return;
		}
		Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
		intent.putExtra("url", item.getUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/** The selected collections are deleted: they leave the list. */
	static class CollectionDeleteCallback extends ApiCallback {
		final MyFavouriteCollectionFragment fragment;

		CollectionDeleteCallback(MyFavouriteCollectionFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// A reply that arrives after the fragment is detached leaves the list as it is.
			if (fragment.getActivity() == null) {
				return;
			}
			// Removes every selected row (matched by equals), then clears the selection so the
			// host's select-all is reset.
			fragment.allItems.removeAll(fragment.displayItems);
			fragment.displayItems.clear();
			if (fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
			if (fragment.callback != null) {
				fragment.callback.updateSelectAll(false);
			}
			fragment.hintView.setVisibility(fragment.allItems.size() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** A page of collections; page 0 replaces the list, a short page is the last. */
	static class CollectionListCallback extends ApiCallback {
		final MyFavouriteCollectionFragment fragment;
		final int requestedPage;

		CollectionListCallback(MyFavouriteCollectionFragment fragment) {
			this.fragment = fragment;
			// Snapshot of the page this request is for.
			this.requestedPage = fragment.page;
		}

		@Override
		public void success(Object obj) {
			// A reply for a page that is no longer current is dropped. For example, page 2 is
			// requested, then onRefresh sets page to 0; since 2 != 0, only page 0's reply is
			// applied.
			if (requestedPage != fragment.page) {
				return;
			}
			fragment.refreshing = false;
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			// Page 0 (the first load or a refresh) replaces the list; later pages append to it.
			if (fragment.page == 0) {
				fragment.allItems.clear();
			}
			fragment.allItems.addAll(list);
			fragment.page++;
			// With pageSize 20, a reply of 20 rows means more may follow; a reply of 13 rows ends
			// paging and turns off pull-up.
			fragment.hasMore = list.size() >= fragment.pageSize;
			fragment.refreshRequested = false;
			fragment.listView.setPullLoadEnable(fragment.hasMore);
			// The adapter is created on the first applied page only.
			if (fragment.adapter == null) {
				fragment.adapter = new CollectionAdapter(fragment);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
			fragment.hintView.setVisibility(fragment.allItems.size() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (requestedPage != fragment.page) {
				return;
			}
			fragment.refreshing = false;
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			fragment.showToast(msg);
		}
	}
}
