/*
 * Shows the user's favorites, either goods or articles, in one shared row layout whose goods and
 * article bottom bars are switched by the type passed to setData. setData stores the type and list
 * as given and redraws, and getCount treats a null list as empty. In goods mode a row gets the
 * image, name, optional subtitle, collect count, a two-decimal price and up to four colored
 * feature tags. In article mode it gets the image, title, optional subtitle and collect count.
 * Image loading through PicassoCache uses the context from the constructor.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.FavoriteModel;
import com.dorvevik.mind.model.GoodsFeatureModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FavoriteModel> list;
	private  int type;

	/**
	 * This context is used only for image loading; inflation and font changes use the parent's
	 * context.
	 */
	public FavoriteAdapter(Context context) {
		super();
		this.context = context;
	}

	// type 1 shows goods, type 2 shows articles
	public void setData(int type, ArrayList<FavoriteModel> list) {
		// The type applies to every row; the list is not copied and may be null.
		this.type = type;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView != null && convertView.getTag() != null) {
			// Rows are tagged with their holder when created, so a recycled row, possibly last
			// shown in the other mode, reuses its views.
			holder = (HolderView) convertView.getTag();
		} else {
			holder = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_favorite_item, null);
			ViewGroup viewMain = (ViewGroup) convertView.findViewById(R.id.ll_favorite_main);
			Tools.changeFont(parent.getContext(),viewMain);			
			holder.rlGoods = (RelativeLayout) convertView.findViewById(R.id.rl_favorite_goods_bottom);
			holder.rlArticle = (RelativeLayout) convertView.findViewById(R.id.rl_favorite_article_bottom);
			
			holder.llGoodsTag = (LinearLayout) convertView.findViewById(R.id.ll_favorite_goods_tag);
			holder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_goods_detail_tag_1);
			holder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_goods_detail_tag_2);
			holder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_goods_detail_tag_3);
			holder.tvTag4 = (TextView) convertView.findViewById(R.id.tv_goods_detail_tag_4);

			holder.iv =  (ImageView) convertView.findViewById(R.id.iv_favorite_item1);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_favorite_title);
			holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_favorite_subtitle);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_favorite_price);
			holder.tvGoodsCollect = (ImageView) convertView.findViewById(R.id.tv_favorite_goods_praise);
			holder.tvArticleCollect = (ImageView) convertView.findViewById(R.id.tv_favorite_article_praise);
			holder.tvGoodsCollectNum = (TextView) convertView.findViewById(R.id.tv_favorite_goods_praise_num);
			holder.tvArticleCollectNum = (TextView) convertView.findViewById(R.id.tv_favorite_article_praise_num);
			holder.tvArtGo = (TextView) convertView.findViewById(R.id.tv_favorite_acticle_detail);
			convertView.setTag(holder);
		}
		// With a type other than 1 or 2 nothing is bound, and a recycled row keeps its previous
		// content.
		if (type == 1) {
			final GoodsModel g = list.get(position).getGoods();
			// Both bars get an explicit visibility here and in the article branch, so a row
			// recycled from the other mode shows the right one.
			holder.rlGoods.setVisibility(View.VISIBLE);
			holder.rlArticle.setVisibility(View.GONE);
			PicassoCache.displayViewsizePic(context, holder.iv, g.getImagUrl());
			holder.tvTitle.setText(g.getName());
			// Visibility is reset both ways because a recycled row may have hidden the subtitle
			// for an earlier item.
			if (TextUtils.isEmpty(g.getSubTitle())){
				holder.tvSubTitle.setVisibility(View.GONE);
			}else {
				holder.tvSubTitle.setVisibility(View.VISIBLE);
				holder.tvSubTitle.setText(g.getSubTitle());
			}
			
			holder.tvGoodsCollectNum.setText(""+g.getCollectNum());
			// Formats to two decimals in the default locale; for example, 12.5 becomes 12.50 and 3
			// becomes 3.00.
			String priceStr = String.format("%.2f", g.getDisPrice());
			if (!TextUtils.isEmpty(priceStr)) {
				holder.tvPrice.setText(priceStr);
			} else {
				holder.tvPrice.setText("");
			}

			// Up to four feature tags are shown
			ArrayList<GoodsFeatureModel> fs = g.getListGoodsFea();
			if (fs != null) {
				holder.llGoodsTag.setVisibility(View.VISIBLE);
				TextView[] tags = {holder.tvTag1, holder.tvTag2, holder.tvTag3, holder.tvTag4};
				// Shows the first min(size, 4) tags and hides the rest. With two features, tags 1
				// and 2 show and 3 and 4 are hidden; an empty list leaves the tag row visible with
				// all four tags hidden.
				for (int i = 0; i < tags.length; i++) {
					tags[i].setVisibility(i < fs.size() ? View.VISIBLE : View.GONE);
				}
				// Features past the fourth match no branch and are skipped.
				for (int i = 0; i < g.getListGoodsFea().size(); i++) {
					if (i == 0) {
						holder.tvTag1.setBackgroundColor(Tools.StringToIntForColor(fs.get(i).getColor()));
						holder.tvTag1.setText(fs.get(i).getName());
					} else if (i == 1) {
						holder.tvTag2.setBackgroundColor(Tools.StringToIntForColor(fs.get(i).getColor()));
						holder.tvTag2.setText(fs.get(i).getName());
					} else if (i == 2) {
						holder.tvTag3.setBackgroundColor(Tools.StringToIntForColor(fs.get(i).getColor()));
						holder.tvTag3.setText(fs.get(i).getName());
					} else if (i == 3) {
						holder.tvTag4.setBackgroundColor(Tools.StringToIntForColor(fs.get(i).getColor()));
						holder.tvTag4.setText(fs.get(i).getName());
					}
				}
			}else{
				holder.llGoodsTag.setVisibility(View.GONE);
			}
		} else if(type == 2) {			
			final ArticleModel a = list.get(position).getArticles();
			// The tag row is hidden here because a recycled goods row may have shown it.
			holder.llGoodsTag.setVisibility(View.GONE);
			holder.rlGoods.setVisibility(View.GONE);
			holder.rlArticle.setVisibility(View.VISIBLE);
			PicassoCache.displayViewsizePic(context, holder.iv, a.getImageUrl());
			holder.tvTitle.setText(a.getTitle());
			if (TextUtils.isEmpty(a.getSubTitle())){
				holder.tvSubTitle.setVisibility(View.GONE);
			}else {
				holder.tvSubTitle.setVisibility(View.VISIBLE);
				holder.tvSubTitle.setText(a.getSubTitle());
			}
			holder.tvArticleCollectNum.setText(""+a.getCollectNum());
		}

		return convertView;
	}
	
	class HolderView {
		private RelativeLayout rlArticle,rlGoods;
		private LinearLayout llGoodsTag;
		private TextView tvTag1,tvTag2,tvTag3,tvTag4;
		private ImageView iv;
		private TextView tvTitle,tvSubTitle,tvPrice;
		private TextView tvArtGo;
		private ImageView tvGoodsCollect,tvArticleCollect;
		private TextView tvArticleCollectNum,tvGoodsCollectNum;
	}
}
