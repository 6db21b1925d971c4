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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.view.PullListView;

import java.util.ArrayList;

/**
 * Shows collection items in a pull list. displayItems is the set that deleteSelected sends for
 * deletion: showAllItems fills it with every loaded item and clearDisplayedItems empties it.
 */
public class MyFavouriteCollectionFragment extends BaseFragment implements
		me.maxwin.view.a_2 {

	FavouriteEditCallback callback;
	ArrayList allItems = new ArrayList();
	ArrayList displayItems = new ArrayList();
	CollectionAdapter adapter;
	boolean refreshing;
	PullListView listView;
	TextView hintView;
	boolean hasMore = true;
	String tag = "ShopFavourListActivity";
	int page = 0;
	boolean editMode = false;
	boolean refreshRequested = false;
	private int pageSize = 20;
	private int screenWidth;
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
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 图片高度按 330:176 的宽高比计算
		imageHeight = getScreenWidth() * 176 / 330;
		screenWidth = AppUtils2.getDisplayWidth(getActivity());
		// A surviving adapter is reattached without fetching again.
		if (adapter == null) {
			loadCollections();
		} else {
			listView.setAdapter(adapter);
		}

	}

	@Override
	public int getScreenWidth() {
		if (getActivity() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			return dm.widthPixels;
		} else {
			// Fallback width used while detached from an activity.
			return 720;
		}
	}

	public void loadCollections() {
		// No request is made once hasMore is false.
		if (hasMore) {
			ApiClient.getShopCollections(page, pageSize, collectionType,
					new CollectionListCallback(this));
		}
	}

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

		if (displayItems != null && displayItems.size() > 0) {
			ArrayList collectionTypes = new ArrayList();

			for (Object obj : displayItems) {
				// displayItems must hold only CollectionItem objects, or this cast throws.
				com.dorvevik.mind.entity.CollectionItem mys = (com.dorvevik.mind.entity.CollectionItem) obj;
				collectionTypes.add(mys.getCollectionId());
			}
			ApiClient.deleteShopCollections(collectionTypes, new CollectionDeleteCallback(this));
		}
	}

	@Override
	public void b() {
		// In edit mode nothing is reloaded. Otherwise paging restarts at page 0 and load-more is
		// enabled again.
		if (editMode) {
			listView.stopRefresh();
		} else {
			hasMore = true;
			refreshing = true;
			page = 0;
			refreshRequested = true;
			listView.setPullLoadEnable(true);

			loadCollections();

		}
	}

	@Override
	public void c() {
		// Ignored while refreshing is set. Once hasMore is false, only the load-more indicator is
		// stopped.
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
		listView.setPadding(0, 0, 0, AppUtils2.dip2px(getActivity(), 53.3f));
		editMode = true;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void exitEditMode() {
		displayItems.clear();
		editMode = false;
		listView.setPadding(0, 0, 0, 0);
		// editMode is already false at this point, so b() takes its reload path rather than only
		// stopping the refresh.
		if (allItems.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			b();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FavouriteEditCallback, or this cast throws.
		this.callback = (FavouriteEditCallback) activity;
	}

}
