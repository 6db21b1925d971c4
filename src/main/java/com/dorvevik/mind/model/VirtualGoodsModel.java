/*
 * Describes one order record read from a JSON object and passed between Android components as a
 * Parcel. parseJson fills twelve of its fourteen fields from JSON keys of the same names. Pay_time
 * and Order_status_name are left null there and change only through their setters or a Parcel.
 * writeToParcel and the Parcel constructor handle all fourteen fields in one fixed order, CREATOR
 * rebuilds instances through that constructor, and toString prints every field.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VirtualGoodsModel implements Parcelable {
    private String Oid;
    private String Order_type;
    private String Order_image;
    private String Order_name;
    private String Order_remark;
    /**
     * The three prices are doubles read with optDouble, so parseJson leaves NaN in any price whose
     * key is missing or cannot be converted to a number.
     */
    private double Sell_price;
    private double Discount_price;
    private double Actual_price;

    /**
     * Builds and returns a new instance and leaves the one it is called on unchanged, so any
     * instance, even an empty one, can serve as the parser. jsonObject must not be null, because
     * optString is called on it directly. Missing string keys give empty strings; for example,
     * {"Sell_price":9.5} yields Sell_price 9.5, Discount_price NaN and an empty Oid.
     */
    public VirtualGoodsModel parseJson(JSONObject jsonObject) {
        VirtualGoodsModel virtualGoodsModel = new VirtualGoodsModel();
        virtualGoodsModel.setOid(jsonObject.optString("Oid"));
        virtualGoodsModel.setOrder_type(jsonObject.optString("Order_type"));
        virtualGoodsModel.setOrder_image(jsonObject.optString("Order_image"));
        virtualGoodsModel.setOrder_name(jsonObject.optString("Order_name"));
        virtualGoodsModel.setOrder_remark(jsonObject.optString("Order_remark"));
        virtualGoodsModel.setSell_price(jsonObject.optDouble("Sell_price"));
        virtualGoodsModel.setDiscount_price(jsonObject.optDouble("Discount_price"));
        virtualGoodsModel.setActual_price(jsonObject.optDouble("Actual_price"));
        virtualGoodsModel.setPay_type(jsonObject.optInt("Pay_type"));
        virtualGoodsModel.setReceiver_mobile(jsonObject.optString("Receiver_mobile"));
        virtualGoodsModel.setOrder_status(jsonObject.optInt("Order_status"));
        virtualGoodsModel.setAdd_time(jsonObject.optString("Add_time"));
        return virtualGoodsModel;
    }

    public int getPay_type() {
        return Pay_type;
    }

    public void setPay_type(int pay_type) {
        Pay_type = pay_type;
    }

    public String getOid() {
        return Oid;
    }

    public void setOid(String oid) {
        Oid = oid;
    }

    public String getOrder_type() {
        return Order_type;
    }

    public void setOrder_type(String order_type) {
        Order_type = order_type;
    }

    public String getOrder_image() {
        return Order_image;
    }

    public void setOrder_image(String order_image) {
        Order_image = order_image;
    }

    public String getOrder_name() {
        return Order_name;
    }

    public void setOrder_name(String order_name) {
        Order_name = order_name;
    }

    public String getOrder_remark() {
        return Order_remark;
    }

    public void setOrder_remark(String order_remark) {
        Order_remark = order_remark;
    }

    public double getSell_price() {
        return Sell_price;
    }

    public void setSell_price(double sell_price) {
        Sell_price = sell_price;
    }

    public double getDiscount_price() {
        return Discount_price;
    }

    public void setDiscount_price(double discount_price) {
        Discount_price = discount_price;
    }

    public double getActual_price() {
        return Actual_price;
    }

    public void setActual_price(double actual_price) {
        Actual_price = actual_price;
    }

    public String getPay_time() {
        return Pay_time;
    }

    public void setPay_time(String pay_time) {
        Pay_time = pay_time;
    }

    public String getReceiver_mobile() {
        return Receiver_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        Receiver_mobile = receiver_mobile;
    }

    public String getOrder_status_name() {
        return Order_status_name;
    }

    public void setOrder_status_name(String order_status_name) {
        Order_status_name = order_status_name;
    }

    public int getOrder_status() {
        return Order_status;
    }

    public void setOrder_status(int order_status) {
        Order_status = order_status;
    }

    public String getAdd_time() {
        return Add_time;
    }

    public void setAdd_time(String add_time) {
        Add_time = add_time;
    }

    /**
     * Pay_type and Order_status come from optInt, which gives 0 when the key is missing or not a
     * number. After parsing, a real 0 therefore cannot be told apart from an absent value.
     */
    private int Pay_type;
    private String Pay_time;
    private String Receiver_mobile;
    private String Order_status_name;
    private int Order_status;
    private String Add_time;

    /**
     * Quotes the string fields and prints the numbers bare, so a null string shows as 'null' and a
     * missing price from parseJson shows as NaN.
     */
    @Override
    public String toString() {
        return "VirtualGoodsModel{" +
                "Oid='" + Oid + '\'' +
                ", Order_type='" + Order_type + '\'' +
                ", Order_image='" + Order_image + '\'' +
                ", Order_name='" + Order_name + '\'' +
                ", Order_remark='" + Order_remark + '\'' +
                ", Sell_price=" + Sell_price +
                ", Discount_price=" + Discount_price +
                ", Actual_price=" + Actual_price +
                ", Pay_type=" + Pay_type +
                ", Pay_time='" + Pay_time + '\'' +
                ", Receiver_mobile='" + Receiver_mobile + '\'' +
                ", Order_status_name='" + Order_status_name + '\'' +
                ", Order_status=" + Order_status +
                ", Add_time='" + Add_time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings, three doubles, Pay_type, three strings, Order_status and Add_time, in
     * that order. A Parcel carries no field names, so the Parcel constructor must read the same
     * types in the same sequence. A new field has to be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Oid);
        dest.writeString(this.Order_type);
        dest.writeString(this.Order_image);
        dest.writeString(this.Order_name);
        dest.writeString(this.Order_remark);
        dest.writeDouble(this.Sell_price);
        dest.writeDouble(this.Discount_price);
        dest.writeDouble(this.Actual_price);
        dest.writeInt(this.Pay_type);
        dest.writeString(this.Pay_time);
        dest.writeString(this.Receiver_mobile);
        dest.writeString(this.Order_status_name);
        dest.writeInt(this.Order_status);
        dest.writeString(this.Add_time);
    }

    /**
     * Used by parseJson and by callers that fill fields through setters; all numbers start at 0
     * and all strings at null.
     */
    public VirtualGoodsModel() {
    }

    /**
     * Mirrors writeToParcel step by step. A mismatch in type or position, such as reading Pay_type
     * before Actual_price, shifts every later value.
     */
    protected VirtualGoodsModel(Parcel in) {
        this.Oid = in.readString();
        this.Order_type = in.readString();
        this.Order_image = in.readString();
        this.Order_name = in.readString();
        this.Order_remark = in.readString();
        this.Sell_price = in.readDouble();
        this.Discount_price = in.readDouble();
        this.Actual_price = in.readDouble();
        this.Pay_type = in.readInt();
        this.Pay_time = in.readString();
        this.Receiver_mobile = in.readString();
        this.Order_status_name = in.readString();
        this.Order_status = in.readInt();
        this.Add_time = in.readString();
    }

    public static final Creator<VirtualGoodsModel> CREATOR = new Creator<VirtualGoodsModel>() {
        @Override
        public VirtualGoodsModel createFromParcel(Parcel source) {
            return new VirtualGoodsModel(source);
        }

        @Override
        public VirtualGoodsModel[] newArray(int size) {
            return new VirtualGoodsModel[size];
        }
    };
}
