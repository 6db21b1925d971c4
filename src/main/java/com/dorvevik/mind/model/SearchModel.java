/*
 * Holds one combined search result made of a goods part and an article part, each with two counts
 * and a parsed list. parseJSONData fills both parts from the Goods and Article objects, handing
 * each List array to the GoodsModel or ArticleModel list parser.
 */
package com.dorvevik.mind.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchModel {
	private int goodsTotal;
	private int goodsTotalFound;
	private ArrayList<GoodsModel> goodsList;
	
	private int articleTotal;
	private int articleTotalFound;
	private ArrayList<ArticleModel> articleList;
	
	/**
	 * The model is created before any parsing, so the method returns a non-null model even when an
	 * exception is thrown later. This includes a null argument, whose first opt call throws inside
	 * the try; the result then holds only the parts parsed before the failure. A missing part
	 * leaves its counts at 0 and its list null rather than empty, so callers must check the lists.
	 */
	public static SearchModel parseJSONData(JSONObject jsonObject) {
		SearchModel searchModel = null;
		
		try {
			searchModel = new SearchModel();
			
			JSONObject goodsObject = jsonObject.optJSONObject("Goods");
			if(goodsObject != null) {
				// optInt gives 0 for a missing Total or TotalFound.
				searchModel.setGoodsTotal(goodsObject.optInt("Total"));
				searchModel.setGoodsTotalFound(goodsObject.optInt("TotalFound"));
				JSONArray goodsArray = goodsObject.optJSONArray("List");
				if(goodsArray != null) {
					searchModel.setGoodsList(GoodsModel.parseJSONDataForList(goodsArray));
				}
			}
			
			JSONObject articleObject = jsonObject.optJSONObject("Article");
			if(articleObject != null) {
				searchModel.setArticleTotal(articleObject.optInt("Total"));
				searchModel.setArticleTotalFound(articleObject.optInt("TotalFound"));
				JSONArray goodsArray = articleObject.optJSONArray("List");
				if(goodsArray != null) {
					searchModel.setArticleList(ArticleModel.parseJSONDataForList(goodsArray));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchModel;
	}

	public ArrayList<ArticleModel> getArticleList() {
		return articleList;
	}

	public int getArticleTotal() {
		return articleTotal;
	}

	public int getArticleTotalFound() {
		return articleTotalFound;
	}

	public ArrayList<GoodsModel> getGoodsList() {
		return goodsList;
	}

	public int getGoodsTotal() {
		return goodsTotal;
	}

	public int getGoodsTotalFound() {
		return goodsTotalFound;
	}

	public void setArticleList(ArrayList<ArticleModel> articleList) {
		this.articleList = articleList;
	}

	public void setArticleTotal(int articleTotal) {
		this.articleTotal = articleTotal;
	}

	public void setArticleTotalFound(int articleTotalFound) {
		this.articleTotalFound = articleTotalFound;
	}

	public void setGoodsList(ArrayList<GoodsModel> goodsList) {
		this.goodsList = goodsList;
	}

	public void setGoodsTotal(int goodsTotal) {
		this.goodsTotal = goodsTotal;
	}

	public void setGoodsTotalFound(int goodsTotalFound) {
		this.goodsTotalFound = goodsTotalFound;
	}
}
