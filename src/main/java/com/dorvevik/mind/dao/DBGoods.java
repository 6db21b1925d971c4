/*
 * Flattens a GoodsModel into a record of string fields (ids, name, subtitle, image, price and
 * quantity) that can be passed between Android components as a Parcelable. fromModel does the
 * conversion and uses buildAttrText to turn the chosen sub-item's attribute value ids into
 * readable text for the subtitle. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.dorvevik.mind.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;

public class DBGoods implements Parcelable {
    private Long id;
    private String Goods_id;
    private String Goods_sub_id;
    private String Goods_name;
    private String Goods_subtitle;
    private String Goods_image;
    private String Discount_price;
    private String Goods_num;

    public DBGoods() {
    }

    public DBGoods(Long id, String Goods_id, String Goods_sub_id, String Goods_name,
            String Goods_subtitle, String Goods_image, String Discount_price, String Goods_num) {
        this.id = id;
        this.Goods_id = Goods_id;
        this.Goods_sub_id = Goods_sub_id;
        this.Goods_name = Goods_name;
        this.Goods_subtitle = Goods_subtitle;
        this.Goods_image = Goods_image;
        this.Discount_price = Discount_price;
        this.Goods_num = Goods_num;
    }

    /**
     * Reads fields in the order writeToParcel writes them. id is read with readValue so that a
     * null id survives.
     */
    protected DBGoods(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        Goods_id = in.readString();
        Goods_sub_id = in.readString();
        Goods_name = in.readString();
        Goods_subtitle = in.readString();
        Goods_image = in.readString();
        Discount_price = in.readString();
        Goods_num = in.readString();
    }

    public static DBGoods fromModel(GoodsModel gm) {
        DBGoods result = new DBGoods();
        result.setGoodsId(gm.getId() + "");
        // With no selected sub-item, the sub id becomes "" rather than null.
        result.setGoodsSubId(gm.getSelectSub() != null ? gm.getSelectSub().getId() + "" : "");
        result.setGoodsNum(gm.getChooseNum() + "");
        result.setGoodsImage(gm.getImagUrl());
        result.setGoodsName(gm.getName());
        // buildAttrText runs twice here and gives the same result both times. When it gives "",
        // the model's own subtitle is used instead.
        result.setGoodsSubtitle(
                !TextUtils.isEmpty(buildAttrText(gm)) ? buildAttrText(gm) : gm.getSubTitle());
        // The base discount price and the selected sub-item's price are added before the sum
        // becomes text, with 0 added when nothing is selected. For example, 30 and 5 sum to 35.
        result.setDiscountPrice((gm.getDisPrice() + (gm.getSelectSub() != null ? gm.getSelectSub().getPrice() : 0)) + "");
        return result;
    }

    /**
     * Builds a readable attribute description. Without a selected sub-item or attribute list, it
     * joins every attribute name with "; " when the goods has attributes, for example "Color;
     * Size; ", and returns "" otherwise.
     */
    private static String buildAttrText(GoodsModel gm) {
        String attrVlu = "";
        if (gm.getSelectSub() == null || gm.getListGoodsAttr() == null
                || gm.getListGoodsAttr().size() == 0) {
            if (gm.isHasAttr()) {
                StringBuilder attr = new StringBuilder();
                for (GoodsAttributeModel ga : gm.getListGoodsAttr()) {
                    attr.append(ga.getName()).append("; ");
                }
                attrVlu = attr.toString();
            }
            return attrVlu;
        }
        // The selected sub-item keeps its attribute value ids as one comma-separated string.
        String sub_attr = gm.getSelectSub().getAttrValusIds();
        if (TextUtils.isEmpty(sub_attr)) {
            return attrVlu;
        }
        String[] attr_array = sub_attr.split(",");
        for (String s : attr_array) {
            // Pieces that are empty or hold anything but digits, such as " 3" or "-1", are skipped
            // without error.
            if (TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s))
                continue;
            int id = Integer.parseInt(s);
            // Each attribute group is searched for a value with this id. break leaves only the
            // inner loop, so the remaining groups are still checked. For ids "12,15", where Color
            // has value 12 Red and Size has value 15 L, the result is "Color:Red ;Size:L ;".
            for (GoodsAttributeModel g : gm.getListGoodsAttr()) {
                if (g.getListGv() != null) {
                    for (GoodsAttrValueModel gv : g.getListGv()) {
                        if (gv.getId() == id) {
                            attrVlu += g.getName() + ":" + gv.getName() + " ;";
                            break;
                        }
                    }
                }
            }
        }

        return attrVlu;
    }

    public Long getId2() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setGoodsId(String s) {
        this.Goods_id = s;
    }

    public String getGoodsId() {
        return this.Goods_id;
    }

    public void setGoodsSubId(String s) {
        this.Goods_sub_id = s;
    }

    public String getGoodsSubId() {
        return this.Goods_sub_id;
    }

    public void setGoodsName(String s) {
        this.Goods_name = s;
    }

    public String getGoodsName() {
        return this.Goods_name;
    }

    public void setGoodsSubtitle(String s) {
        this.Goods_subtitle = s;
    }

    public String getGoodsSubtitle() {
        return this.Goods_subtitle;
    }

    public void setGoodsImage(String s) {
        this.Goods_image = s;
    }

    public String getGoodsImage() {
        return this.Goods_image;
    }

    public void setDiscountPrice(String s) {
        this.Discount_price = s;
    }

    public String getDiscountPrice() {
        return this.Discount_price;
    }

    public void setGoodsNum(String i) {
        this.Goods_num = i;
    }

    public String getGoodsNum() {
        return this.Goods_num;
    }

    @Override
    public String toString() {
        return "DBGoods{" +
                "Discount_price='" + Discount_price + '\'' +
                ", id=" + id +
                ", Goods_id='" + Goods_id + '\'' +
                ", Goods_sub_id='" + Goods_sub_id + '\'' +
                ", Goods_name='" + Goods_name + '\'' +
                ", Goods_subtitle='" + Goods_subtitle + '\'' +
                ", Goods_image='" + Goods_image + '\'' +
                ", Goods_num='" + Goods_num + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads. writeValue lets a null id through.
        dest.writeValue(id);
        dest.writeString(Goods_id);
        dest.writeString(Goods_sub_id);
        dest.writeString(Goods_name);
        dest.writeString(Goods_subtitle);
        dest.writeString(Goods_image);
        dest.writeString(Discount_price);
        dest.writeString(Goods_num);
    }

    public static final Creator<DBGoods> CREATOR = new Creator<DBGoods>() {
        @Override
        public DBGoods createFromParcel(Parcel in) {
            return new DBGoods(in);
        }

        @Override
        public DBGoods[] newArray(int size) {
            return new DBGoods[size];
        }
    };
}
