/*
 * Shows article search results for a keyword in a list with four sort tabs, loading pages from the
 * server and adding them on load-more. onCreateView runs initViews, which builds the views and
 * starts the first search, then bindListeners, which needs those views. setKeyword and every tab
 * tap start a fresh page-1 search with the current sortOrder. The response callbacks share page
 * and articles with requestSearch: they replace or extend articles, step page back on failure, and
 * show a no-result header when the server reports a total of zero. Scrolling toggles a to-top
 * button and passes up/down gestures to the title animator.
 */
package com.dorvevik.mind.Ui.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.StatisticsUploader;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.model.SearchUtils;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.ObservableScroll.ObservableListView;
import com.dorvevik.mind.widget.ObservableScroll.ObservableScrollCallbacks;
import com.dorvevik.mind.widget.ObservableScroll.ScrollState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultFragment extends SupportBaseFragment implements View.OnClickListener{
	private PtrClassicFrameLayout refreshLayout;
	private ObservableListView listView;
	private TextView tabDefault, tabViews, tabSales, tabPrice;
	private LinearLayout priceLayout;
	private ImageView priceArrow,  toTopButton;

	private TitleAnimationListener titleAnimator;

	private TextView headerHint;
	/**
	 * The no-result text is hintPrefix + keyword + hintSuffix, so keyword "tea" is shown between
	 * the two fixed parts.
	 */
	private String hintPrefix = "抱歉，没有找到“";
	private String hintSuffix = "”的搜索结果";
	private InputMethodManager inputMethodManager;
	private View headerView;
	private ArrayList<ArticleModel> articles = new ArrayList<ArticleModel>();
	private ArticleAdapter adapter;
	private String keyword;
	/**
	 * Number of the last requested page, starting at 1; requestSearch raises it before a load-more
	 * and the callbacks lower it again when that request fails.
	 */
	private int page = 1;
	/**
	 * Sort key sent to the server as "type": "r", "v" or "s" from the first three tabs, or
	 * "p_asc"/"p_desc" from the price tab.
	 */
	private String sortOrder = "r";	//r是默认

	private int selectedTab = 0;
	private boolean firstLoad = true;

	private void bindListeners() {
		tabDefault.setOnClickListener(this);
		tabViews.setOnClickListener(this);
		tabSales.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		toTopButton.setOnClickListener(this);

		//监听滚动
		listView.setScrollViewCallbacks(new ObservableScrollCallbacks() {
			@Override
			public void onDownMotionEvent() {}
			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// The button is shown once the scroll distance passes 100 and hidden at 100 or
				// below; for example, scrollY 150 with the button gone makes it visible, and
				// scrollY 40 hides it.
				if(scrollY > 100 && toTopButton.getVisibility() == View.VISIBLE)
				{
					//已显示，无需处理
				}else{
					if(Math.abs(scrollY) > 100)
						toTopButton.setVisibility(View.VISIBLE);
					else
						toTopButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) { 
				//上下滑动监听
				if(articles.size() < 3)return;
				if(scrollState == ScrollState.UP && ((SearchActivity)getActivity()).headAnimationState){
					titleAnimator.onTitleAnimate(1);
				}else if(scrollState == ScrollState.DOWN && ((SearchActivity)getActivity()).headAnimationState){
					titleAnimator.onTitleAnimate(2);
				}
			}  });

		// 点击listeview item监听

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try{
					// The adapter's item id is used as the index into articles, so an id outside 0
					// to size-1, such as a negative one, opens nothing.
					int itemId = (int) parent.getItemIdAtPosition(position);
					if (itemId >= 0 && itemId <= articles.size() - 1)
					{
						ArticleModel currentModel = articles.get(itemId);
						StatisticsUploader.comeFrom = 1;

						if(currentModel.getType() ==2){
							Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
							intent.putExtra("article_id", currentModel.getId());
							((BaseFragmentActivity) getActivity()).startAnimatedActivity(intent);
						}else{
							// Non-type-2 items without a sub cover open through plain
							// startActivity, handing the row image's drawable over through
							// MindApplication.defaultAvatar and the row's top offset as imgY;
							// every other item uses startAnimatedActivity.
							if(TextUtils.isEmpty(currentModel.getSubCover())){
								ImageView image = (ImageView) view.findViewById(R.id.item_article_image);
								MindApplication.getInstance().defaultAvatar = image.getDrawable();
								Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
								intent.putExtra("imgY", view.getTop());
								intent.putExtra("article_id", currentModel.getId());
								getActivity().startActivity(intent);
							}else{
								Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
								intent.putExtra("article_id", currentModel.getId());
								((BaseFragmentActivity) getActivity()).startAnimatedActivity(intent);
							}
						}
					} 
				}catch(Exception e){
				}
			}});

		//这里因为只有上拉加载，不需要下拉刷新
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptr) { }
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Returning false keeps the pull-down gesture from ever starting a refresh, so
				// onRefreshBegin stays empty and only load-more reaches the server.
				return false;
			} });
		
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Load-more reuses the current keyword and sortOrder and asks for the next page.
				requestSearch(true, keyword);
			} });
	}

	private void initViews(View v) {
		v.findViewById(R.id.title_bar).setVisibility(View.GONE);
		tabDefault = (TextView) v.findViewById(R.id.textView1);
		tabViews = (TextView) v.findViewById(R.id.textView2);
		tabSales = (TextView) v.findViewById(R.id.textView3);
		tabPrice = (TextView) v.findViewById(R.id.textView4);
		priceLayout = (LinearLayout) v.findViewById(R.id.read_layout);
		priceArrow = (ImageView) v.findViewById(R.id.read_arrow_img);
		toTopButton = (ImageView) v.findViewById(R.id.to_top);

		refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
		refreshLayout.disableWhenHorizontalMove(true);	
		listView = (ObservableListView) v.findViewById(R.id.base_list_refersh_layout_listView);
		listView.requestFocus();
		
		adapter = new ArticleAdapter(getActivity());
		// Inflated once here and attached to the list only when a first-page search reports no
		// results.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_empty_header, null);
		listView.setAdapter(adapter);

		headerHint = (TextView) headerView.findViewById(R.id.search_header_hint);
		TextView recommand = ((TextView) headerView.findViewById(R.id.search_header_recommand));
		recommand.setText("为您推荐以下攻略:");


		inputMethodManager = (InputMethodManager) getActivity().getSystemService(  
				Context.INPUT_METHOD_SERVICE);  

		// A request goes out only if setKeyword ran before the view was built; with a null or
		// empty keyword requestSearch does nothing.
		requestSearch(false, keyword);
	}	

	private void requestSearch(final boolean isLoadMore, final String keyword) {
		// With an empty keyword or no attached activity nothing is sent and page stays as it is.
		if(!TextUtils.isEmpty(keyword) && getActivity() != null)
		{
			// This fragment is also the object handed to getSearchArticle below, and
			// cancelRequests is called with it before every new request.
			ApiClient.cancelRequests(this);

			// A fresh search restarts at page 1; a load-more moves on, e.g. from 2 to 3, before
			// the request is built.
			if(isLoadMore == false)
			{
				page = 1;
			}
			else
				page ++;

			Map<String, String> map = new HashMap<String, String>();
			if(getDbUser() !=null && !TextUtils.isEmpty(getDbUser().getToken())){
				map.put("token", getDbUser().getToken());
			}
			// The field this.keyword is sent, which equals the argument at every call in this
			// class.
			map.put("words", this.keyword);
			map.put("type", sortOrder);
			map.put("page", page+"");



			SearchUtils.getSearchArticle(getActivity(), this, getDbUser(), map, new NetListener() {
				@Override
				public void onError(RequestError exception)
				{
					if(refreshLayout.isRefreshing())
						refreshLayout.refreshComplete();

					// Undoes the load-more increment so a retry asks for the same page again, e.g.
					// 3 goes back to 2; page 1 is never lowered.
					if(page > 1) page--;
					if(getActivity() != null && exception != null)
					{
						String error = exception.toString();
						if(!TextUtils.isEmpty(error))
							showToast(error);
					}
				}

				@Override
				public void onSuccess(Object datas) {
					if(refreshLayout.isRefreshing())
						refreshLayout.refreshComplete();

					try
					{

						JSONObject returnJson = (JSONObject) datas;
						String status = returnJson.optString("status");

						// Any status other than "200" leaves the list as it is and undoes a load-more's page increment.
						if("200".equals(status))
						{
							//解析数据
							JSONObject internalJson = returnJson.optJSONObject("data");
							// Load-more is switched back on here because a search with no results
							// switches it off further down.
							refreshLayout.setLoadMoreEnable(true);

							ArrayList<ArticleModel> articleList = ArticleModel.parseSearchJson(internalJson.optJSONArray("list"));
							int totalPage = internalJson.optInt("total");
							if(articleList != null && articleList.size()  != 0)
							{
								if(!isLoadMore)
								{
									page = 1;
									articles.clear();
									articles.addAll(articleList);
								}
								else
									articles.addAll(articleList);

								//当前page数据没有满
								if(articleList.size()  < 10)
									refreshLayout.loadMoreComplete(false);
								else
									refreshLayout.loadMoreComplete(true);
							}
							else
							{
								//如果是加载更多接口，否则如果没数据，就提示显示没有攻略
								if(isLoadMore) refreshLayout.loadMoreComplete(false);
							}

							// A total of zero replaces the list with whatever this response
							// listed.
							if(totalPage == 0) 
							{
								articles.clear();
								articles.addAll(articleList);
							}

							// Header is removed before adding so repeated empty searches never
							// stack it twice; a load-more keeps the current list without it.
							if(!isLoadMore && totalPage == 0)
							{					
								showNoResultHint(keyword);
								listView.removeHeaderView(headerView);
								listView.addHeaderView(headerView);

								refreshLayout.loadMoreComplete(false);
							}
							else
							{
								listView.removeHeaderView(headerView);
							}
							adapter.setArticles(articles);
						}
						else
						{
							if(page > 1) page--;
						}

					}catch(Exception e){

						// A malformed response ends a pending load-more with no further pages; a
						// fresh search just keeps the old list.
						if(isLoadMore)
							refreshLayout.loadMoreComplete(false);
					}					
				}
			});
		}
	}

	private void showNoResultHint(String keyword)
	{
		// With an empty keyword the header keeps its previous hint text.
		if(!TextUtils.isEmpty(keyword))
		{
			SpannableString stringSpan = new SpannableString(hintPrefix + keyword + hintSuffix);
			headerHint.setText(stringSpan);
		}
	}

	public void setTitleAnimator(TitleAnimationListener titleAnimator)
	{
		this.titleAnimator = titleAnimator;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
		try
		{
			if(!TextUtils.isEmpty(this.keyword))
			{
				requestSearch(false, this.keyword);
				// Hands the current, still unchanged list to the adapter right away; the new
				// results replace it when onSuccess runs.
				adapter.setArticles(articles);
			}
		}catch(Exception e)
		{

		}
	}


	@Override
	public void onClick(View v) {
		if(v == tabDefault){
			tabDefault.setTextColor(getResources().getColor(R.color.c1));
			tabViews.setTextColor(getResources().getColor(R.color.black));
			tabSales.setTextColor(getResources().getColor(R.color.black));
			tabPrice.setTextColor(getResources().getColor(R.color.black));
			priceArrow.setImageResource(R.mipmap.up_down_arrow);
			page=1;
			sortOrder="r";
			setKeyword(keyword);
		}
		if(v == tabViews){
			tabDefault.setTextColor(getResources().getColor(R.color.black));
			tabViews.setTextColor(getResources().getColor(R.color.c1));
			tabSales.setTextColor(getResources().getColor(R.color.black));
			tabPrice.setTextColor(getResources().getColor(R.color.black));
			priceArrow.setImageResource(R.mipmap.up_down_arrow);
			page=1;
			sortOrder="v";
			setKeyword(keyword);
		}
		if(v == tabSales){
			tabDefault.setTextColor(getResources().getColor(R.color.black));
			tabViews.setTextColor(getResources().getColor(R.color.black));
			tabSales.setTextColor(getResources().getColor(R.color.c1));
			tabPrice.setTextColor(getResources().getColor(R.color.black));
			priceArrow.setImageResource(R.mipmap.up_down_arrow);
			page=1;
			sortOrder="s";
			setKeyword(keyword);
		}
		if(v == priceLayout){
			tabDefault.setTextColor(getResources().getColor(R.color.black));
			tabViews.setTextColor(getResources().getColor(R.color.black));
			tabSales.setTextColor(getResources().getColor(R.color.black));
			tabPrice.setTextColor(getResources().getColor(R.color.c1));
			// The price tab toggles: while sorted ascending a tap switches to "p_desc", and from
			// any other order it starts at "p_asc".
			if(sortOrder.contains("p_asc")){
				sortOrder="p_desc";
				priceArrow.setImageResource(R.mipmap.up_down_arrow1);
			}else{
				sortOrder="p_asc";
				priceArrow.setImageResource(R.mipmap.up_down_arrow2);
			}
			page=1;
			setKeyword(keyword);
		}
		if(v == toTopButton){
			((SearchActivity)getActivity()).animationTitle(2);
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.base_list_refersh_layout1, container, false);
		// initViews must run first because bindListeners attaches listeners to the views it
		// creates.
		initViews(v);
		bindListeners();
		return v;
	}

}
