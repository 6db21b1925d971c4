package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.LoadFooterStatus;

import java.util.ArrayList;

public class ShopcarRecommendActivity extends BaseActivity implements OnLoadMoreListener{
	private IRecyclerView recyclerView ;
	private final int pageSize = 20 ;
	int pageNo = 0 ;
	FavouriteLoadFooterView footerView ;
	private ArrayList goodsIds = new ArrayList() ;
	String recommendId ;
	RecommendAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcar_recommend);
		setTitle("猜你喜欢");

		loadTotalShopList() ;
		recommendId = getIntent().getStringExtra("recommendId") ;
		
		recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
		footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView() ;
		// Recommendations are shown in a two-column grid.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerView.setOnLoadMoreListener(this);
		adapter = new RecommendAdapter(this) ;
		recyclerView.setIAdapter(adapter);
		
	}

	public void loadTotalShopList() {
		ArrayList totalShopList = (ArrayList<com.dorvevik.mind.entity.CartItem3>) getIntent().getSerializableExtra("totalShopList") ;
		// The goods ids of the cart items are sent with the request. The list stays empty when the
		// extra is missing or empty.
		if(totalShopList!=null && totalShopList.size()!=0){
			for (com.dorvevik.mind.entity.CartItem3 data : (ArrayList<com.dorvevik.mind.entity.CartItem3>) totalShopList) {
				goodsIds.add(data.getGoodsId()) ;
			}
		}
		loadRecommend() ;
	}

	@Override
	public void onLoadMore() {
		// Paging happens only when the footer allows it and the first results are already in the
		// adapter. The footer shows loading once the request has been sent.
		if(footerView.canLoadMore() && adapter!=null && adapter.getItemCount()>0){
			loadRecommend();
			footerView.setStatus(LoadFooterStatus.LOADING);
		}
		
	}
	/**
	 * 加载推荐内容
	 */
	private void loadRecommend() {
		// pageNo is not advanced here.
		ApiClient.getRecommendGoods(MyApplication
				.getInstance().getUserInfo(), goodsIds,
				pageNo, pageSize, recommendId,
				new RecommendHandler(this));
	}
}
