package com.dorvevik.mind.model.home;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of the home page's ranking block: a goods picture, title, prices and the link it opens.
 */
public class HomeRankModel {

    private String src;
    private String href;
    private String title;
    private String price;
    private String market_price;

    public HomeRankModel() {
    }

    /**
     * One entry per child of the layout block, each child's values read from its "attributes"
     * object (or from the child itself when it has none); empty for null.
     */
    public static List<HomeRankModel> parseJsonArrayWrappedWithAttributes(JSONArray children) {
        List<HomeRankModel> list = new ArrayList<HomeRankModel>();
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child == null) {
                    continue;
                }
                JSONObject attributes = child.optJSONObject("attributes");
                if (attributes == null) {
                    attributes = child;
                }
                HomeRankModel model = new HomeRankModel();
                model.src = attributes.optString("src");
                model.href = attributes.optString("href");
                model.title = attributes.optString("title");
                model.price = attributes.optString("price");
                model.market_price = attributes.optString("market_price");
                list.add(model);
            }
        }
        return list;
    }

    public String getSrc() {
        return src;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getMarket_price() {
        return market_price;
    }
}
