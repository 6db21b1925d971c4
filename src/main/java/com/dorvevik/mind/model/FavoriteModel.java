/*
 * Represents one favourite entry with its own id, the id of the favourited object, and either an
 * article or a goods model. There are separate parsers for article responses and goods responses,
 * and each has a single-object form and an array form that calls it once per element. Unlike
 * EventModel, the single-object parsers never return null. Null input yields a model with ids 0
 * and both nested models null.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteModel implements Parcelable {
	
	private int id;
	private int objId;
	private GoodsModel goods;
	private ArticleModel articles; 
	/**
	 * Article
	 */
	public static FavoriteModel parseJSONDataForArticle(JSONObject jsonData){
		FavoriteModel model = new FavoriteModel();
		if (jsonData!=null) {
			// Accepts either key casing. For example, {"Id":7} gives optInt("id") = 0, which fails
			// the > 0 test, so id becomes 7. The same fallback applies to the object id below.
			if (jsonData.optInt("id")>0) {
				model.setId(jsonData.optInt("id"));
			}else {
				model.setId(jsonData.optInt("Id"));
			}
			if (jsonData.optInt("obj_id")>0) {
				model.setObjId(jsonData.optInt("obj_id"));
			}else {
				model.setObjId(jsonData.optInt("Obj_id"));
			}
			// The article is parsed from this same flat object, not from a nested one.
			model.setArticles(ArticleModel.parseJSONDataForFavorite(jsonData));
		}
		return model;
	}
	public static ArrayList<FavoriteModel> parseJSONDataForArticle(JSONArray jsonData){
		ArrayList<FavoriteModel> articlesList = new ArrayList<FavoriteModel>();
		if (jsonData!=null) {
			// optJSONObject gives null for an element that is not an object. The parser then adds
			// an empty model, so the list length always equals the array length.
			for (int i = 0; i < jsonData.length(); i++) {
				FavoriteModel articles = parseJSONDataForArticle(jsonData.optJSONObject(i));
				articlesList.add(articles);
			}
		}
		return articlesList;
	}

	/**
	 * Goods
	 */
	public static FavoriteModel parseJSONDataForGoods(JSONObject jsonData){
		FavoriteModel model = new FavoriteModel();
		if (jsonData!=null) {
			model.setId(jsonData.optInt("Id"));
			model.setObjId(jsonData.optInt("Obj_id"));
			// Goods data sits in a nested "Data" object. If it is absent, goods stays null.
			JSONObject jsonItem = jsonData.optJSONObject("Data");
			if (jsonItem!=null) {
				GoodsModel goods = GoodsModel.parseJSONDataForFavorite(jsonItem);
				model.setGoods(goods);
			}
		}
		return model;
	}
	public static ArrayList<FavoriteModel> parseJSONDataForGoods(JSONArray jsonData){
		ArrayList<FavoriteModel> goodsList = new ArrayList<FavoriteModel>();
		if (jsonData!=null) {
			for (int i = 0; i < jsonData.length(); i++) {
				FavoriteModel model = parseJSONDataForGoods(jsonData.optJSONObject(i));
				goodsList.add(model);
			}
		}
		return goodsList;
	}

	public ArticleModel getArticles() {
		return articles;
	}
	
	public GoodsModel getGoods() {
		return goods;
	}
	public int getId() {
		return id;
	}
	public int getObjId() {
		return objId;
	}
	public void setArticles(ArticleModel articles) {
		this.articles = articles;
	}
	public void setGoods(GoodsModel goods) {
		this.goods = goods;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setObjId(int objId) {
		this.objId = objId;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(objId);
		// writeParcelable writes null for whichever nested model is unset, so entries of either
		// kind can be parcelled.
		dest.writeParcelable(goods, flags);
		dest.writeParcelable(articles, flags);
	}
	public static final Parcelable.Creator<FavoriteModel> CREATOR = new Creator<FavoriteModel>() {
		@Override
		public FavoriteModel[] newArray(int size) {
			return new FavoriteModel[size];
		}

		@Override
		public FavoriteModel createFromParcel(Parcel in) {
			FavoriteModel mode = new FavoriteModel();
			mode.setId(in.readInt());
			mode.setObjId(in.readInt());
			// The class loader lets the nested model's own CREATOR be found. Goods is read before
			// articles to match the write order.
			mode.setGoods((GoodsModel)in.readParcelable(GoodsModel.class.getClassLoader()));
			mode.setArticles((ArticleModel)in.readParcelable(ArticleModel.class.getClassLoader()));
			return mode;
		}
	};

}
