/*
 * Shows a paged list of articles for the code passed as the article_code extra, and opens a tapped
 * one in WebViewShow. All requests go through getNetData. With false it restarts from lastId "0"
 * and replaces the list, and with true it asks for the page after the last loaded article and
 * appends. Paging is triggered by the scroll listener near the list end and by the frame's
 * load-more callback. canAutoLoad and isLoadingMore gate the automatic paging.
 */
package com.dorvevik.mind.Ui.Article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.ArticleUtils;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleListActivity extends BaseFragmentActivity implements
		OnItemClickListener {
	private ListView listView;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private ArticleAdapter adapter;// 适配器
	/**
	 * The same list object is handed to the adapter. getNetData clears or appends to it, and
	 * lastId is read from its last element.
	 */
	private ArrayList<ArticleModel> articleData = new ArrayList<ArticleModel>();// 数据
	private String lastId = "0";// 上次请求的最后一篇文章的id
	private String code="";//文章code
	private boolean canAutoLoad = false;// 某次获取数据后是否允许自动加载
	private boolean isLoadingMore = false;// 是否正在加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressBar();
		setContentView(R.layout.base_list_refersh_layout1);
		setLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
 				AppUtils.returnToMainOrFinish(ArticleListActivity.this);
			}
		});
		initView();
		initData();
		initListener();
	}

	private void initView() {
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
		ptrClassicFrameLayout.disableWhenHorizontalMove(true);
		listView = (ListView) find(R.id.base_list_refersh_layout_listView);
		adapter = new ArticleAdapter(this);
		adapter.setArticles(articleData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		Intent intent=getIntent();
		// A missing intent or empty code shows a toast and finishes the activity without making
		// any request.
		if (intent!=null&&!TextUtils.isEmpty(intent.getStringExtra("article_code"))) {
			code=intent.getStringExtra("article_code");
			getNetData(false);
			// After 100 ms the frame shows its refresh state and the first page is requested
			// again. Because getNetData cancels pending requests first, this call replaces the
			// request made just above.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh(true);
					getNetData(false);
				}
			}, 100);
		}else {
			AppUtils.showToast("参数传递出错");
			finish();
		}
	}

	/**
	 * 监听
	 */
	private void initListener() {
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// isLoadingMore blocks repeat triggers while a page is in flight. Only the request
				// callbacks clear it.
				if (!isLoadingMore) {
					if (canAutoLoad && !ptrClassicFrameLayout.isRefreshing()
							&& adapter != null) {
						// Fires once the last row is visible. For example, with 20 rows, first
						// visible 14 and 6 visible, 20 <= 20 requests the next page.
						if (adapter.getCount() <= firstVisibleItem
								+ visibleItemCount) {
							isLoadingMore = true;
							getNetData(true);
						}
					}
				}
			}
		});

		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {
				// An empty list reloads from the start; otherwise the next page is appended.
				// getNetData recomputes lastId the same way.
				ApiClient.cancelRequests((Object) ArticleListActivity.this);
				if (articleData == null || articleData.size() == 0) {
					lastId = "0";
					getNetData(false);
				} else {
					lastId = articleData.get(articleData.size() - 1).getId()
							+ "";
					getNetData(true);
				}
			}
		});
	}

	/**
	 * 获取网络数据
	 * 
	 * @param isRefresh
	 *            true是加载更多 false是首次获取或者刷新 直接取消数据
	 */
	private void getNetData(boolean isRefresh) {
		ApiClient.cancelRequests((Object) this);// 发起请求前先取消之前的请求
		// When appending, the last article's id becomes the cursor, so a last id of 57 sends "57".
		// An empty list falls back to "0".
		if (!isRefresh) {
			lastId = "0";
		} else {
			if (articleData == null || articleData.size() == 0) {
				lastId = "0";
			} else {
				lastId = articleData.get(articleData.size() - 1).getId() + "";
			}
		}
		ArticleUtils.getArticlesByCode(this, this, getDbUser(), lastId, code,"20",
				new NetListener() {

					@Override
					public void onSuccess(Object obj) {
						isLoadingMore = false;
						try {
							JSONObject jsonObject = (JSONObject) obj;
							String status = jsonObject
									.optString("status");
							// A status other than "200" leaves the list, the title and canAutoLoad
							// unchanged; only isLoadingMore is reset.
							if ("200".equals(status)) {
								JSONObject dataObj = jsonObject.optJSONObject("data");
								// A null data object throws here and is handled by the catch
								// below.
								String title=dataObj.optString("title");
								setCustomTitle(title);
								ArrayList<ArticleModel> data = ArticleModel
										.parseJSONDataForList(dataObj.optJSONArray("list"));
								if (data == null || data.size() == 0){// 将不会再自动获取数据
									canAutoLoad = false;
									if (isRefresh) {
										ptrClassicFrameLayout
												.loadMoreComplete(false);
									} else {
										ptrClassicFrameLayout
												.loadMoreComplete(true);
									}
								} else {
									if (!isRefresh) {// 刷新直接赋值
										articleData.clear();
										articleData.addAll(data);
									} else {
										articleData.addAll(data);
									}
									canAutoLoad = true;
								}
								adapter.setArticles(articleData);
							}
						} catch (Exception e) {
							// Any exception while reading the response stops auto paging and ends
							// the frame's load-more state.
							canAutoLoad = false;
							if (isRefresh) {
								ptrClassicFrameLayout.loadMoreComplete(true);
							} else {
								ptrClassicFrameLayout.loadMoreComplete(false);
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						isLoadingMore = false;
						// The error text is shown only when it is non-empty. Paging stays off
						// until a later non-empty page sets canAutoLoad again.
						if (error != null) {
							String str = error.toString();
							if (!TextUtils.isEmpty(str)) {
								showToast(str);
							}
						}
						canAutoLoad = false;
						if (isRefresh) {
							ptrClassicFrameLayout.loadMoreComplete(true);
						} else {
							ptrClassicFrameLayout.loadMoreComplete(false);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the loaded list are ignored. The chosen article's id is passed to
		// WebViewShow along with the article type.
		if (position >= 0 && position < articleData.size()) {
				ArticleModel article=articleData.get(position);
				Intent intent=new Intent(this, WebViewShow.class);
				intent.putExtra("article_id",article.getId());
				intent.putExtra("type", WebViewShow.TYPE_ARTICLE);
				startAnimatedActivity(intent);
		}
	}
}
