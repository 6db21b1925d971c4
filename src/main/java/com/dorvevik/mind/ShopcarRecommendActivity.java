/*
 * Shows recommended goods in a two-column grid with a load-more footer. The goods ids from the
 * "totalShopList" extra and recommendId go with every request, and pageNo advances after each
 * successful page. RecommendHandler appends the items and sets the footer to the end once a page
 * is shorter than pageSize. More is loaded only when the footer allows it and the adapter already
 * has items; tapping an item opens its detail page.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.LoadFooterStatus;

import java.util.ArrayList;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import org.json.JSONArray;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.StringUtils;

public class ShopcarRecommendActivity extends BaseActivity implements OnLoadMoreListener{
	private IRecyclerView recyclerView ;
	private final int pageSize = 20 ;
	/**
	 * Incremented after every successful page, empty pages included.
	 */
	int pageNo = 0 ;
	FavouriteLoadFooterView footerView ;
	/**
	 * Goods ids from the cart list, sent with every request.
	 */
	private ArrayList goodsIds = new ArrayList() ;
	String recommendId ;
	RecommendAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcar_recommend);
		setTitle("猜你喜欢");

		recommendId = getIntent().getStringExtra("recommendId") ;
		// The first request starts before the list, footer and adapter are set up; its handler
		// reads adapter and footerView when the answer arrives.
		loadTotalShopList() ;
		
		recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
		footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView() ;
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerView.setOnLoadMoreListener(this);
		adapter = new RecommendAdapter(this) ;
		recyclerView.setIAdapter(adapter);
		
	}

	public void loadTotalShopList() {
		ArrayList totalShopList = (ArrayList<com.dorvevik.mind.entity.CartItem3>) getIntent().getSerializableExtra("totalShopList") ;
		// A missing or empty list leaves goodsIds empty, and the request is still sent.
		if(totalShopList!=null && totalShopList.size()!=0){
			for (com.dorvevik.mind.entity.CartItem3 data : (ArrayList<com.dorvevik.mind.entity.CartItem3>) totalShopList) {
				goodsIds.add(data.getGoodsId()) ;
			}
		}
		loadRecommend() ;
	}

	@Override
	public void onLoadMore() {
		// Requires the footer to allow loading and at least one item already shown, so the first
		// page only comes from onCreate.
		if(footerView.canLoadMore() && adapter!=null && adapter.getItemCount()>0){
			loadRecommend();
			// The loading status is set right after the request is sent.
			footerView.setStatus(LoadFooterStatus.LOADING);
		}
		
	}
	/**
	 * 加载推荐内容
	 */
	private void loadRecommend() {
		ApiClient.getRecommendGoods(MyApplication
				.getInstance().getUserInfo(), goodsIds,
				pageNo, pageSize, recommendId,
				new RecommendHandler(this));
	}

	/** Adds a page of recommendations; the footer says whether more can come. */
	static class RecommendHandler extends ApiCallback {
		final ShopcarRecommendActivity a;

		RecommendHandler(ShopcarRecommendActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			JSONArray items = data.optJSONArray("items");
			int count = items == null ? 0 : items.length();
			a.adapter.addItems(items);
			a.pageNo++;
			// With pageSize 20, a page of 20 sets GONE so more can load, while a page of 12 sets
			// THE_END.
			a.footerView.setStatus(count < a.pageSize ? LoadFooterStatus.THE_END : LoadFooterStatus.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				// pageNo is not advanced on failure, so the next attempt asks for the same page.
				a.footerView.setStatus(LoadFooterStatus.ERROR);
			}
		}
	}

	/**
	 * The recommended goods, two a row: picture, name and price; a tap opens the goods. Items are
	 * the answer's objects (itemId, unitId, name, price, img).
	 */
	static class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final Activity a;
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		RecommendAdapter(Activity a) {
			this.a = a;
		}

		void addItems(JSONArray array) {
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					items.add(item);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Built in code: child 0 is the image, 1 the name and 2 the price; onBindViewHolder
			// reads them by index, so this order must stay.
			LinearLayout layout = new LinearLayout(a);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(8, 8, 8, 8);
			ImageView image = new ImageView(a);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					a.getResources().getDisplayMetrics().widthPixels / 2 - 16));
			TextView name = new TextView(a);
			name.setMaxLines(2);
			layout.addView(name);
			TextView price = new TextView(a);
			layout.addView(price);
			// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
			return new RecyclerView.ViewHolder(layout) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final JSONObject item = items.get(position);
			LinearLayout layout = (LinearLayout) holder.itemView;
			Glide.with(a).load(item.optString("img")).into((ImageView) layout.getChildAt(0));
			((TextView) layout.getChildAt(1)).setText(item.optString("name"));
			((TextView) layout.getChildAt(2)).setText("¥" + StringUtils.formatMoney(item.optDouble("price")));
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(a, ShopItemDetailActivity.class);
					intent.putExtra("itemId", item.optInt("itemId"));
					intent.putExtra("unitId", item.optString("unitId"));
					// The item's "source" field is passed under the extra "r".
					intent.putExtra("r", item.optString("source"));
					a.startActivity(intent);
				}
			});
		}
	}
}
