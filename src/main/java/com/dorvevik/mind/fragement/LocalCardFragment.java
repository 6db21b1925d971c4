package com.dorvevik.mind.fragement;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.CreateCardActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.entity.CardItem;
import com.dorvevik.stats.Analytics;

import java.io.File;
import java.util.ArrayList;

/**
 * Card grid loaded page by page. Card images go to one directory on external storage, named by the
 * URL's hashCode.
 */
public class LocalCardFragment extends BaseFragment {
	private GridView gridView;
	CardAdapter cardAdapter;
	private View rootView;
	private CardFinishReceiver cardReceiver;
	/**
	 * Computed once when the class loads.
	 */
	private static final String cardDirectory = Environment
			.getExternalStorageDirectory().toString() + "/365shengri/Card/";
	/**
	 * Status codes for updateItemVisibility: typeFront shows only progress, typeBack shows image
	 * and label, typeEmpty hides all three.
	 */
	private final int typeFront = 0;
	private final int typeBack = 1;
	private final int typeEmpty = 2;
	String pageName = "CardActivity";
	ArrayList cards = new ArrayList();
	ArrayList cardIds = new ArrayList();
	private SparseArray downloadTasks = new SparseArray();
	SparseArray pictures = new SparseArray();
	boolean loading = false;
	boolean hasMore = true;
	int page = 0;
	boolean firstLoad = true;
	ApiCallback loadListener = new CardLoadListener(this);
	boolean scrolling = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.local_card_layout,
				null);
		return rootView;
	}
	String from = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no network, no adapter, loader or receiver is set up.
		if (!ApiClient.isNetworkAvailable(getActivity())) {
			showToast("没有网络，精美的贺卡看不了哦");
		} else {
			from = getActivity().getIntent().getStringExtra(
					"from");
			gridView = (GridView) rootView
					.findViewById(R.id.card_grid);
			cardAdapter = new CardAdapter(this);
			gridView.setAdapter(cardAdapter);
			// Requests the first page: offset 0, 20 cards.
			ApiClient.getCardList(0, 20, loadListener);
			gridView.setOnScrollListener(new ScrollListener(this));
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(getActivity(), "未检测到SD卡", Toast.LENGTH_LONG);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast((Toast) toast);
				}
			}
			cardReceiver = new CardFinishReceiver(this);
			// Registered only on the network path. unregisterCardReceiver skips the null receiver
			// left by the offline path.
			getActivity().registerReceiver(cardReceiver,
					new IntentFilter("com.card.finish"));
		}

	}

	/**
	 * pictures must hold a map for this position, with key 1 the front path and key 2 the back
	 * path. A missing entry throws NullPointerException. The back path is passed only when the
	 * card has a back URL.
	 */
	public void openCardEditor(CardItem item, int position) {
		if (getActivity() != null) {
			final Intent intent = new Intent();
			intent.setClass(getActivity(), CreateCardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("item", item);
			intent.putExtra(
					"front_pic",
					(String) ((SparseArray) pictures.get(position))
							.get(1));
			intent.putExtra("picUrl", item.getFrontUrl());
			Analytics.onEvent(getActivity(), "card", item.getId() + "");
			if (!TextUtils.isEmpty(item.getBackUrl())) {
				intent.putExtra(
						"back_pic",
						(String) ((SparseArray) pictures.get(position))
								.get(2));
			}
			startActivity(intent);
		}
	}

	/**
	 * The file name is the URL's hashCode in decimal, matching findLocalCard. The task replaces
	 * any earlier task stored for this position, including a front or back task.
	 */
	public void downloadFrontPic(CardViewHolder holder, int position,
			final CardItem item) {
		ImageDownloadTask task = new ImageDownloadTask(item.getFrontUrl(),
				cardDirectory, item.getFrontUrl().hashCode() + "",
				new FrontDownloadCallback(this, item,
						holder, position));
		downloadTasks.put(position, task);
		task.execute();
	}

	public void downloadBackPic(CardViewHolder holder, int position,
			final CardItem item) {
		ImageDownloadTask task = new ImageDownloadTask(item.getBackUrl(),
				cardDirectory, item.getBackUrl().hashCode() + "",
				new BackDownloadCallback(this, holder,
						position, item));
		downloadTasks.put(position, task);
		task.execute();
	}

	public void updateItemVisibility(int status, CardViewHolder holder) {
		switch (status) {
		case typeFront:
			holder.image.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.GONE);
			break;
		case typeBack:
			holder.progress.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.VISIBLE);
			break;
		case typeEmpty:
			holder.progress.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.label.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns the path of the file named by the URL's hashCode, or null when the URL is null, the
	 * directory is missing or no file matches.
	 */
	public String findLocalCard(String picUrl) {
		File file = new File(cardDirectory);
		if (file.exists() && picUrl != null) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals(picUrl.hashCode() + "")) {
					return files[i].getAbsolutePath();
				}
			}
			return null;
		} else {
			return null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterCardReceiver();
	}

	final void unregisterCardReceiver() {
		if (cardReceiver != null) {
			getActivity().unregisterReceiver(cardReceiver);
			cardReceiver = null;
		}
	}

	/**
	 * Page start and end calls are paired on resume and pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

}
