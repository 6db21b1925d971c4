/*
 * Shows a paged grid of cards loaded from the server through ApiClient, 20 at a time, and keeps
 * each card's pictures as files in one directory on external storage, named by the hash code of
 * their URL. For each cell the adapter looks for those files first; when they are missing it
 * starts an ImageDownloadTask for the front and, if the card has a back, one for the back after
 * it, tracking tasks in downloadTasks and saved paths in pictures, both keyed by grid position. A
 * tap on a card whose files are all recorded opens CreateCardActivity with the paths, and the
 * "com.card.finish" broadcast finishes the activity. Scroll state decides when downloads may start
 * and when the next page loads; without a network only a toast is shown and nothing else is set
 * up.
 */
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.List;

public class LocalCardFragment extends BaseFragment {
	private GridView gridView;
	CardAdapter cardAdapter;
	private View rootView;
	private CardFinishReceiver cardReceiver;
	/**
	 * Used both for saving and for findLocalCard; a picture's file name is the hash code of its
	 * URL, with no extension.
	 */
	private static final String cardDirectory = Environment
			.getExternalStorageDirectory().toString() + "/365shengri/Card/";
	/**
	 * Cell states for updateItemVisibility: typeFront shows only the spinner, typeBack the picture
	 * and name, typeEmpty nothing.
	 */
	private final int typeFront = 0;
	private final int typeBack = 1;
	private final int typeEmpty = 2;
	String pageName = "CardActivity";
	/**
	 * Cards in grid order; cardIds holds their ids so a card returned by two pages is added once.
	 */
	ArrayList cards = new ArrayList();
	ArrayList cardIds = new ArrayList();
	/**
	 * Position to its latest download task; an entry keeps getView from starting another download
	 * for that cell and is removed only on failure, so a failed cell can try again.
	 */
	private SparseArray downloadTasks = new SparseArray();
	/**
	 * Position to a SparseArray holding the front path under 1 and the back path under 2.
	 */
	SparseArray pictures = new SparseArray();
	/**
	 * loading, hasMore, page and firstLoad steer paging in ScrollListener; firstLoad blocks
	 * scroll-triggered loads until the first page has arrived.
	 */
	boolean loading = false;
	boolean hasMore = true;
	int page = 0;
	boolean firstLoad = true;
	ApiCallback loadListener = new CardLoadListener(this);
	/**
	 * True only while the grid is flinging.
	 */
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
		// Without a network, gridView stays null and no receiver is registered;
		// unregisterCardReceiver copes with the null receiver.
		if (!ApiClient.isNetworkAvailable(getActivity())) {
			showToast("没有网络，精美的贺卡看不了哦");
		} else {
			from = getActivity().getIntent().getStringExtra(
					"from");
			gridView = (GridView) rootView
					.findViewById(R.id.card_grid);
			cardAdapter = new CardAdapter(this);
			gridView.setAdapter(cardAdapter);
			// First page at offset 0; page counts the pages received, so the next offset is page *
			// 20.
			ApiClient.getCardList(0, 20, loadListener);
			gridView.setOnScrollListener(new ScrollListener(this));
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(getActivity(), "未检测到SD卡", Toast.LENGTH_LONG);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
			cardReceiver = new CardFinishReceiver(this);
			// Registered on the activity, so it has to be unregistered before the fragment is
			// gone.
			getActivity().registerReceiver(cardReceiver,
					new IntentFilter("com.card.finish"));
		}

	}

	/**
	 * Expects the front path to be recorded for this position, which the click handler checks
	 * before calling; the back path is added only when the card has a back URL.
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
	 * The task is stored under the position before it runs, so getView does not start a second one
	 * for this cell; the callback gets the holder so it can update the cell.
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

	/**
	 * Replaces the front's entry for this position with the back's task.
	 */
	public void downloadBackPic(CardViewHolder holder, int position,
			final CardItem item) {
		ImageDownloadTask task = new ImageDownloadTask(item.getBackUrl(),
				cardDirectory, item.getBackUrl().hashCode() + "",
				new BackDownloadCallback(this, holder,
						position, item));
		downloadTasks.put(position, task);
		task.execute();
	}

	/**
	 * An unknown status leaves the cell as it was.
	 */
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
	 * Scans the directory for a file named after the URL's hash code, so a URL whose hashCode is
	 * -12345 matches a file named "-12345"; null when the directory is missing, the URL is null or
	 * no file matches.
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
		// A receiver already removed by CardFinishReceiver is null here and skipped.
		unregisterCardReceiver();
	}

	final void unregisterCardReceiver() {
		if (cardReceiver != null) {
			// Clearing the field keeps a second call from unregistering again, which would throw
			// IllegalArgumentException.
			getActivity().unregisterReceiver(cardReceiver);
			cardReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so MobclickAgent sees the page's visible span.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/** The views of one card cell. */
	static class CardViewHolder {
		ImageView image;
		TextView label;
		ProgressBar progress;
		/**
		 * The position the cell currently shows; download callbacks compare it with their own,
		 * since a recycled cell may show another card by then.
		 */
		int position;
	}

	/**
	 * The cards: each cell shows the card's front once its picture is on the SD card, else
	 * downloads it (not while the grid is flung). A tap on a ready card opens the editor.
	 */
	static class CardAdapter extends BaseAdapter {
		final LocalCardFragment fragment;

		CardAdapter(LocalCardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return fragment.cards.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CardViewHolder holder;
			if (convertView == null) {
				Context context = parent.getContext();
				FrameLayout cell = new FrameLayout(context);
				// 180 dp converted to pixels for the cell's fixed height.
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
						context.getResources().getDisplayMetrics());
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				holder = new CardViewHolder();
				holder.image = new ImageView(context);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				holder.progress = new ProgressBar(context);
				cell.addView(holder.progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				holder.label = new TextView(context);
				holder.label.setBackgroundColor(0x66000000);
				holder.label.setTextColor(Color.WHITE);
				holder.label.setGravity(Gravity.CENTER);
				cell.addView(holder.label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
				convertView = cell;
				convertView.setTag(holder);
			} else {
				holder = (CardViewHolder) convertView.getTag();
			}
			final CardItem item = (CardItem) fragment.cards.get(position);
			holder.position = position;
			holder.label.setText(item.getName());
			// Cleared first so a recycled cell doesn't keep the previous card's picture.
			holder.image.setImageDrawable(null);
			String front = fragment.findLocalCard(item.getFrontUrl());
			String back = TextUtils.isEmpty(item.getBackUrl()) ? null : fragment.findLocalCard(item.getBackUrl());
			// A card is ready when its front file exists and its back is either not needed or on
			// disk too; the paths are then recorded and the front drawn.
			if (front != null && (TextUtils.isEmpty(item.getBackUrl()) || back != null)) {
				fragment.putPicture(position, 1, front);
				if (back != null) {
					fragment.putPicture(position, 2, back);
				}
				fragment.showCard(holder, front);
			} else if (!fragment.scrolling && fragment.downloadTasks.get(position) == null) {
				fragment.updateItemVisibility(fragment.typeFront, holder);
				// With the front already on disk, only the back is fetched.
				if (front == null) {
					fragment.downloadFrontPic(holder, position, item);
				} else {
					fragment.putPicture(position, 1, front);
					fragment.downloadBackPic(holder, position, item);
				}
			} else {
				fragment.updateItemVisibility(fragment.typeFront, holder);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SparseArray paths = (SparseArray) fragment.pictures.get(position);
					// A tap before all needed paths are recorded only shows a toast.
					if (paths == null || paths.get(1) == null
							|| (!TextUtils.isEmpty(item.getBackUrl()) && paths.get(2) == null)) {
						fragment.showToast("贺卡正在加载，请稍候");
						return;
					}
					fragment.openCardEditor(item, position);
				}
			});
			return convertView;
		}
	}

	/** Remembers where a card's front (1) or back (2) picture is on the SD card. */
	final void putPicture(int position, int side, String path) {
		// The inner array is created on the first picture stored for a position.
		SparseArray paths = (SparseArray) pictures.get(position);
		if (paths == null) {
			paths = new SparseArray();
			pictures.put(position, paths);
		}
		paths.put(side, path);
	}

	/** Draws a card's front from its file, scaled down to the cell. */
	final void showCard(CardViewHolder holder, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels, to keep memory low for a grid
		// cell.
		options.inSampleSize = 2;
		holder.image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		updateItemVisibility(typeBack, holder);
	}

	/** The front is saved: the back follows when the card has one, else the card is ready. */
	static class FrontDownloadCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final LocalCardFragment fragment;
		final CardItem item;
		final CardViewHolder holder;
		final int position;

		FrontDownloadCallback(LocalCardFragment fragment, CardItem item, CardViewHolder holder, int position) {
			this.fragment = fragment;
			this.item = item;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onFileSaved(File file) {
			if (fragment.getActivity() == null) {
				return;
			}
			// With no back, the card is ready; notifyDataSetChanged lets getView find the file and
			// draw it.
			fragment.putPicture(position, 1, file.getAbsolutePath());
			if (!TextUtils.isEmpty(item.getBackUrl())) {
				fragment.downloadBackPic(holder, position, item);
			} else {
				fragment.cardAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(String msg) {
			// Removed before the activity check so a later getView may start the download again.
			fragment.downloadTasks.remove(position);
			if (fragment.getActivity() == null) {
				return;
			}
			// The cell is changed only if it still shows this position.
			if (holder.position == position) {
				fragment.updateItemVisibility(fragment.typeEmpty, holder);
			}
		}
	}

	/** The back is saved too: the card is ready. */
	static class BackDownloadCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final LocalCardFragment fragment;
		final CardViewHolder holder;
		final int position;
		final CardItem item;

		BackDownloadCallback(LocalCardFragment fragment, CardViewHolder holder, int position, CardItem item) {
			this.fragment = fragment;
			this.holder = holder;
			this.position = position;
			this.item = item;
		}

		@Override
		public void onFileSaved(File file) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.putPicture(position, 2, file.getAbsolutePath());
			// getView now finds both files and draws the card.
			fragment.cardAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(String msg) {
			fragment.downloadTasks.remove(position);
			if (fragment.getActivity() == null) {
				return;
			}
			if (holder.position == position) {
				fragment.updateItemVisibility(fragment.typeEmpty, holder);
			}
		}
	}

	/** A card was sent (com.card.finish): this screen is done too. */
	static class CardFinishReceiver extends BroadcastReceiver {
		final LocalCardFragment fragment;

		CardFinishReceiver(LocalCardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (fragment.getActivity() != null) {
				// Unregistered before finishing, so onDestroy finds the field null and skips it.
				fragment.unregisterCardReceiver();
				fragment.getActivity().finish();
			}
		}
	}

	/** A page of 20 cards: added to the grid; fewer than 20 is the last page. */
	static class CardLoadListener extends ApiCallback {
		final LocalCardFragment fragment;

		CardLoadListener(LocalCardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart() {
			// Set when the request starts, so onScroll doesn't ask for the same page twice.
			fragment.loading = true;
		}

		@Override
		public void success(Object obj) {
			fragment.loading = false;
			if (fragment.getActivity() == null || fragment.cardAdapter == null) {
				return;
			}
			// A reply that is not a list counts as an empty page, which also ends paging.
			List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
			for (Object o : list) {
				CardItem card = (CardItem) o;
				// Cards already listed by id are skipped, so overlapping pages add nothing twice.
				if (!fragment.cardIds.contains(card.getId())) {
					fragment.cardIds.add(card.getId());
					fragment.cards.add(card);
				}
			}
			// A full page of 20 keeps paging on, while a page of 13 ends it; page advances even
			// when every card was a duplicate.
			fragment.hasMore = list.size() >= 20;
			fragment.page++;
			fragment.firstLoad = false;
			fragment.cardAdapter.notifyDataSetChanged();
		}

		@Override
		public void failure(int errorCode, String msg) {
			// page and hasMore stay as they were, so the next scroll to the end asks for the same
			// page again; after a failed first page, firstLoad stays true and scrolling loads
			// nothing.
			fragment.loading = false;
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/** No downloads while the grid is flung; its end loads the next page. */
	static class ScrollListener implements AbsListView.OnScrollListener {
		final LocalCardFragment fragment;

		ScrollListener(LocalCardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Leaving a fling refreshes the grid so cells skipped during it can start their
			// downloads.
			fragment.scrolling = scrollState == SCROLL_STATE_FLING;
			if (!fragment.scrolling && fragment.cardAdapter != null) {
				fragment.cardAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads when the last item is visible. Example: with 20 cards, first visible 16 and 4
			// visible, 16 + 4 reaches 20, so offset page * 20 = 20 is requested once page is 1.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& !fragment.loading && fragment.hasMore && !fragment.firstLoad) {
				ApiClient.getCardList(fragment.page * 20, 20, fragment.loadListener);
			}
		}
	}
}
