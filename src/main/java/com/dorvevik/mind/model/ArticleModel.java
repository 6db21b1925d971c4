package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article (or, for type 3, a gift package shown as an article): titles, cover pictures, the
 * page url, its author, the goods it shows, and the user's collect state. The server names the
 * keys either in lower case ("id") or capitalised ("Id"); both are read.
 */
public class ArticleModel implements Parcelable {

    /** Type of an article that presents a gift package (see getArticlePackageModel). */
    public static final int TYPE_PACKAGE = 3;

    private int id;
    private int type;
    private String title;
    private String subTitle;
    private String coverTitle;
    private String intro;
    private String imageUrl;
    private String subCover;
    private String detailUrl;
    private int collectNum;
    private int shareNum;
    private boolean collectStatus;
    private boolean newStatus;
    private AuthorModel author;
    private ArticlePackageModel articlePackageModel;
    private ArrayList<GoodsBean> goods_list;

    public ArticleModel() {
    }

    /** The article of a detail reply; null for null. */
    public static ArticleModel parseJSONData(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArticleModel model = new ArticleModel();
        model.id = optInt(json, "id", "Id");
        model.type = optInt(json, "type", "Type");
        model.title = optString(json, "title", "Title");
        model.subTitle = optString(json, "sub_title", "Sub_title", "subTitle");
        model.coverTitle = optString(json, "cover_title", "Cover_title");
        model.intro = optString(json, "intro", "Intro");
        model.imageUrl = optString(json, "cover", "Cover", "img", "Img");
        model.subCover = optString(json, "sub_cover", "Sub_cover");
        model.detailUrl = optString(json, "url", "Url", "detail_url", "Detail_url");
        model.collectNum = optInt(json, "collect_num", "Collect_num");
        model.shareNum = optInt(json, "share_num", "Share_num");
        model.collectStatus = json.optBoolean("collect_status", json.optBoolean("Collect_status"));
        model.newStatus = json.optBoolean("is_new", json.optInt("Is_new") == 1);
        JSONObject author = json.optJSONObject("author");
        if (author == null) {
            author = json.optJSONObject("Author");
        }
        if (author != null) {
            model.author = AuthorModel.parseJSONData(author);
        }
        JSONObject packageJson = json.optJSONObject("package");
        if (packageJson != null && packageJson.optJSONObject("attributes") != null) {
            model.articlePackageModel = ArticlePackageModel.paseJsonObj(packageJson);
        }
        JSONArray goods = json.optJSONArray("goods_list");
        if (goods != null) {
            model.goods_list = GoodsBean.parseJSONData(goods);
        }
        return model;
    }

    /** One model per object of the array, in order; an empty list for null. */
    public static ArrayList<ArticleModel> parseJSONDataForList(JSONArray array) throws JSONException {
        ArrayList<ArticleModel> list = new ArrayList<ArticleModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ArticleModel model = parseJSONData(array.optJSONObject(i));
                if (model != null) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /** The articles of a search reply. */
    public static ArrayList<ArticleModel> parseSearchJson(JSONArray array) throws JSONException {
        return parseJSONDataForList(array);
    }

    /**
     * The article of a favourites row, which carries the article's fields itself; its id is the
     * row's obj_id (the collected article).
     */
    public static ArticleModel parseJSONDataForFavorite(JSONObject json) {
        ArticleModel model = parseJSONData(json);
        if (model != null) {
            int objId = optInt(json, "obj_id", "Obj_id");
            if (objId > 0) {
                model.id = objId;
            }
        }
        return model;
    }

    private static String optString(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                return value;
            }
        }
        return "";
    }

    private static int optInt(JSONObject json, String... keys) {
        for (String key : keys) {
            int value = json.optInt(key);
            if (value != 0) {
                return value;
            }
        }
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCoverTitle() {
        return coverTitle;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubCover() {
        return subCover;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public boolean isNewStatus() {
        return newStatus;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public ArticlePackageModel getArticlePackageModel() {
        return articlePackageModel;
    }

    public List<GoodsBean> getGoods_list() {
        return goods_list;
    }

    /** A goods item shown under an article. */
    public static class GoodsBean implements Parcelable {

        private int gid;
        private String name;
        private String img;

        public GoodsBean() {
        }

        static ArrayList<GoodsBean> parseJSONData(JSONArray array) {
            ArrayList<GoodsBean> list = new ArrayList<GoodsBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                GoodsBean bean = new GoodsBean();
                bean.gid = optInt(json, "gid", "Gid", "id", "Id");
                bean.name = optString(json, "goods_name", "Goods_name", "name", "Name");
                bean.img = optString(json, "goods_image", "Goods_image", "goods_img", "img", "Img");
                list.add(bean);
            }
            return list;
        }

        public int getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        protected GoodsBean(Parcel in) {
            gid = in.readInt();
            name = in.readString();
            img = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(gid);
            dest.writeString(name);
            dest.writeString(img);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
            @Override
            public GoodsBean createFromParcel(Parcel in) {
                return new GoodsBean(in);
            }

            @Override
            public GoodsBean[] newArray(int size) {
                return new GoodsBean[size];
            }
        };
    }

    protected ArticleModel(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        coverTitle = in.readString();
        intro = in.readString();
        imageUrl = in.readString();
        subCover = in.readString();
        detailUrl = in.readString();
        collectNum = in.readInt();
        shareNum = in.readInt();
        collectStatus = in.readByte() != 0;
        newStatus = in.readByte() != 0;
        author = in.readParcelable(AuthorModel.class.getClassLoader());
        articlePackageModel = in.readParcelable(ArticlePackageModel.class.getClassLoader());
        goods_list = in.createTypedArrayList(GoodsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(coverTitle);
        dest.writeString(intro);
        dest.writeString(imageUrl);
        dest.writeString(subCover);
        dest.writeString(detailUrl);
        dest.writeInt(collectNum);
        dest.writeInt(shareNum);
        dest.writeByte(collectStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(newStatus ? (byte) 1 : (byte) 0);
        dest.writeParcelable(author, flags);
        dest.writeParcelable(articlePackageModel, flags);
        dest.writeTypedList(goods_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArticleModel> CREATOR = new Creator<ArticleModel>() {
        @Override
        public ArticleModel createFromParcel(Parcel in) {
            return new ArticleModel(in);
        }

        @Override
        public ArticleModel[] newArray(int size) {
            return new ArticleModel[size];
        }
    };
}
