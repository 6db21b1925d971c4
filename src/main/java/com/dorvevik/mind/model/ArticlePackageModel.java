/*
 * Holds one article package read from JSON: an integer type, an attributes record (image, link,
 * package id, position) and a list of children, each with an image and a name. paseJsonArray walks
 * the "list" array and hands each element to paseJsonObj, which fills a fresh model's attributes
 * and children through the getters. The model and both nested records implement Parcelable so they
 * can be passed between Android components. In each class, writeToParcel writes the fields in
 * exactly the order its Parcel constructor reads them.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlePackageModel implements Parcelable {
    /**
     * paseJsonObj never reads a type key, so parsed models keep 0 here unless setType is called.
     */
    private int type = 0;
    /**
     * Starts non-null so paseJsonObj can fill the attributes through getAttributes() without
     * creating them first.
     */
    private AttributesBean attributes = new AttributesBean();
    /**
     * Starts as an empty list so paseJsonObj can append children through getChildren() directly.
     */
    private List<ChildrenBean> children = new ArrayList<>();

    public static final Creator<ArticlePackageModel> CREATOR = new Creator<ArticlePackageModel>() {
        @Override
        public ArticlePackageModel createFromParcel(Parcel in) {
            return new ArticlePackageModel(in);
        }

        @Override
        public ArticlePackageModel[] newArray(int size) {
            return new ArticlePackageModel[size];
        }
    };

    public ArticlePackageModel() {
    }

    /**
     * Reads in the order writeToParcel writes: int type, then the attributes parcelable, then the
     * typed children list. Changing one side without the other would misalign every later field.
     */
    protected ArticlePackageModel(Parcel in) {
        type = in.readInt();
        // readParcelable needs a class loader to find AttributesBean, because writeParcelable
        // stores the class name ahead of the contents.
        attributes = in.readParcelable(AttributesBean.class.getClassLoader());
        children = in.createTypedArrayList(ChildrenBean.CREATOR);
    }

    public AttributesBean getAttributes() {
        return attributes;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public int getType() {
        return type;
    }

    public void setAttributes(AttributesBean attributes) {
        this.attributes = attributes;
    }

    /**
     * Stores the passed list itself, so later additions through getChildren() go into the caller's
     * list.
     */
    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(attributes, flags);
        dest.writeTypedList(children);
    }

    /**
     * The input must contain an "attributes" object and a "children" array. optJSONObject and
     * optJSONArray return null for a missing key and the result is used directly, so a missing key
     * throws NullPointerException. Inside those objects, missing fields fall back to "" for
     * strings and 0 for ints. For example, {"attributes":{"img":"a.png"},"children":[]} gives img
     * "a.png", href "", package_id 0, position 0 and no children.
     */
    public static ArticlePackageModel paseJsonObj(JSONObject json) {
        ArticlePackageModel package1 = new ArticlePackageModel();
        JSONObject attribute = json.optJSONObject("attributes");
        package1.getAttributes().setImg(attribute.optString("img"));
        package1.getAttributes().setPackage_id(attribute.optInt("package_id"));
        package1.getAttributes().setPosition(attribute.optInt("position"));
        package1.getAttributes().setHref(attribute.optString("href"));
        JSONArray array = json.optJSONArray("children");
        // Each element becomes a new ChildrenBean, appended in array order. An element that is not
        // a JSON object yields null from optJSONObject and fails on the next line.
        for (int i = 0; i < array.length(); i++) {
            ChildrenBean children = new ChildrenBean();
            JSONObject object = array.optJSONObject(i);
            children.setImg(object.optString("img"));
            children.setName(object.optString("name"));
            package1.getChildren().add(children);
        }
        return package1;
    }

    /**
     * Keeps the order of the "list" array; an empty array gives an empty list. A missing "list"
     * key throws, because the result is used without a null check.
     */
    public static ArrayList<ArticlePackageModel> paseJsonArray(JSONObject json) {
        ArrayList<ArticlePackageModel> packmodels = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            packmodels.add(paseJsonObj(array.optJSONObject(i)));
        }
        return packmodels;
    }

    @Override
    public String toString() {
        return "ArticlePackageModel{" +
                "attributes=" + attributes +
                ", children=" + children +
                '}';
    }

    public static class AttributesBean implements Parcelable {
        private String img;
        private String href;
        private int package_id;//专辑ID
        private int position;

        public static final Creator<AttributesBean> CREATOR = new Creator<AttributesBean>() {
            @Override
            public AttributesBean createFromParcel(Parcel in) {
                return new AttributesBean(in);
            }

            @Override
            public AttributesBean[] newArray(int size) {
                return new AttributesBean[size];
            }
        };

        /**
         * Reads img, href, package_id, position, the same order the nested writeToParcel uses.
         */
        protected AttributesBean(Parcel in) {
            img = in.readString();
            href = in.readString();
            package_id = in.readInt();
            position = in.readInt();
        }

        public AttributesBean() {
        }

        public String getHref() {
            return href;
        }

        public String getImg() {
            return img;
        }

        public int getPackage_id() {
            return package_id;
        }

        public int getPosition() {
            return position;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setPackage_id(int package_id) {
            this.package_id = package_id;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(href);
            dest.writeInt(package_id);
            dest.writeInt(position);
        }

        @Override
        public String toString() {
            return "AttributesBean{" +
                    "img='" + img + '\'' +
                    ", package_id=" + package_id +
                    ", position=" + position +
                    '}';
        }
    }

    public static class ChildrenBean implements Parcelable {
        private String img;
        private String name;

        /**
         * Reads img and then name, matching the order written by writeToParcel below.
         */
        protected ChildrenBean(Parcel in) {
            img = in.readString();
            name = in.readString();
        }

        public ChildrenBean() {
        }

        public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
            @Override
            public ChildrenBean createFromParcel(Parcel in) {
                return new ChildrenBean(in);
            }

            @Override
            public ChildrenBean[] newArray(int size) {
                return new ChildrenBean[size];
            }
        };

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(name);
        }

        @Override
        public String toString() {
            return "ChildrenBean{" +
                    "img='" + img + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
