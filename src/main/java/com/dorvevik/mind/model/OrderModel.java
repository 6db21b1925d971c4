/*
 * Holds one shop order and moves it between server JSON, Android Parcels and the order list
 * screens. parseJsonArrayData passes each array element to parseJsonData. parseJsonData reads the
 * server's capitalised keys through the lenient opt* getters, picks where the goods come from by
 * order type, and builds a DBAddress copy of the receiver fields. writeToParcel and the Parcel
 * constructor must write and read the fields in exactly the same sequence, because a Parcel
 * carries no field names. The snake-case getters and parseJSONData give the order list the names
 * it reads; the other getters and setters are plain field access.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvevik.mind.dao.DBAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单数据Model类
 */
public class OrderModel implements Parcelable {

    /**
     * Possible values of orderStatus as read from Order_status; getStatus converts the raw number
     * through OrderStatus.getOrderByValue instead of comparing against these constants.
     */
    public static final int STATUS_DAI_FU_KUAN = 1;//待付款
    public static final int STATUS_DAI_FA_HUO = 2;//待发货
    public static final int STATUS_DAI_SHOU_HUO = 3;//待收货
    public static final int STATUS_YI_WAN_CHENG = 4;//已完成
    public static final int STATUS_SHOU_HOU_ZHONG = 5;//售后中
    public static final int STATUS_YI_GUAN_BI = 6;//已关闭

    private long oid;//订单ID
    /**
     * No JSON key is read into uid, so orders from parseJsonData keep 0 here; only setUid or a
     * Parcel fills it.
     */
    private long uid;//用户ID
    private int orderType;//订单类型，2、3 为虚拟订单
    private String orderImage;//订单图片
    private String orderName;//订单名称
    private String orderRemark;//订单描述
    private double sellPrice;//销售价
    private double servicePrice;//服务费
    private double discountPrice;//优惠金额
    private double actualPrice;//实际价格
    private int payType;//支付方式
    private String payTime;//支付时间
    private String receiverName;//收货人姓名
    private String receiverMobile;//收货人手机号
    private int provinceId;//省ID
    private int cityId;//市ID
    private int areaId;//区ID
    private String provinceName;//省名称
    private String cityName;//市名称
    private String areaName;//区名称
    private String address;//详细地址
    private String invoiceHead;//发票抬头
    private String invoiceText;//发票内容
    private String expressInfo;//快递公司和单号
    private String expressCom;//快递公司
    private String expressNu;//快递单号
    private String expressUrl;//快递公司查单网址
    private ArrayList<GoodsModel> goodsItems;//商品详情
    /**
     * Filled only through setSold: neither parseJsonData nor the Parcel constructor touches it.
     */
    private Object sold;//已售
    private CouPonModel userCoupon;//使用优惠券
    private String serviceName;//客服名称
    private String serviceUrl;//客服网址
    private String invoiceTip;//发票说明
    private int orderStatus;//订单状态
    private String orderStatusName;//订单状态名称
    private String addTime;//添加时间
    private String updateTime;//修改时间

    /**
     * parseJsonData builds this from the same JSON keys as the receiver and region fields above,
     * so the two copies agree right after parsing, but a later setter changes only one of them.
     */
    private DBAddress addressObject;//收货地址对象

    /**
     * Leaves every field at its default (0, 0.0, null) until setters run; parseJsonData builds
     * orders this way.
     */
    public OrderModel() {
    }


    /**
     * Reads the fields in the same sequence writeToParcel wrote them. Adding, removing or
     * reordering a field on only one side shifts every later read onto the wrong data. The nested
     * goods, coupon and address are rebuilt by their own Parcelable code, so those classes must
     * stay in step as well.
     */
    protected OrderModel(Parcel in) {
        oid = in.readLong();
        uid = in.readLong();
        orderType = in.readInt();
        orderImage = in.readString();
        orderName = in.readString();
        orderRemark = in.readString();
        sellPrice = in.readDouble();
        servicePrice = in.readDouble();
        discountPrice = in.readDouble();
        actualPrice = in.readDouble();
        payType = in.readInt();
        payTime = in.readString();
        receiverName = in.readString();
        receiverMobile = in.readString();
        provinceId = in.readInt();
        cityId = in.readInt();
        areaId = in.readInt();
        provinceName = in.readString();
        cityName = in.readString();
        areaName = in.readString();
        address = in.readString();
        invoiceHead = in.readString();
        invoiceText = in.readString();
        expressInfo = in.readString();
        expressCom = in.readString();
        expressNu = in.readString();
        expressUrl = in.readString();
        // Rebuilds the list with GoodsModel.CREATOR; a null list written by writeTypedList comes
        // back as null.
        goodsItems = in.createTypedArrayList(GoodsModel.CREATOR);
        // The class loader lets the Parcel load the CouPonModel class whose name writeParcelable
        // stored; a null coupon reads back as null.
        userCoupon = in.readParcelable(CouPonModel.class.getClassLoader());
        serviceName = in.readString();
        serviceUrl = in.readString();
        invoiceTip = in.readString();
        orderStatus = in.readInt();
        orderStatusName = in.readString();
        addTime = in.readString();
        updateTime = in.readString();
        addressObject = in.readParcelable(DBAddress.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel OrderModel objects, e.g. from an
     * Intent extra, so it must stay public, static and named CREATOR.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            // Used when unparceling OrderModel arrays; the array's elements start as null.
            return new OrderModel[size];
        }
    };

    /**
     * 获取订单列表数据信息
     *
     * @param json json数组对象
     * @return 数据返回订单列表，否则返回 null
     */
    public static ArrayList<OrderModel> parseJsonArrayData(JSONArray json) {
        // A null or empty array gives null, not an empty list; parseJSONData below turns that into
        // an empty list for callers that need one.
        if (json == null || json.length() == 0) {
            return null;
        }
        ArrayList<OrderModel> list = new ArrayList<>();

        // Elements that are not JSON objects make optJSONObject return null, and orders whose
        // parsing throws also come back as null; both are skipped. A three-element array with one
        // string inside therefore yields a list of two, and an array of only bad elements yields
        // an empty list rather than null.
        for (int i = 0; i < json.length(); i++) {
            OrderModel order = parseJsonData(json.optJSONObject(i));
            if (order != null) {
                list.add(order);
            }
        }

        return list;
    }

    /**
     * 解析JSONObject对象数据
     *
     * @param json json对象
     * @return 成功返回数据，否则返回 null
     */
    public static OrderModel parseJsonData(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Any exception thrown while filling the order, e.g. by the nested goods or coupon
        // parsers, is printed and turns the whole result into null.
        try {
            OrderModel order = new OrderModel();
            // The opt* getters do not throw on a missing or mistyped key: numbers default to 0,
            // strings to "", and optDouble to NaN, so absent prices become NaN rather than 0.
            order.setOid(json.optLong("Oid"));
            order.setOrderType(json.optInt("Order_type"));
            order.setOrderImage(json.optString("Order_image"));
            order.setOrderName(json.optString("Order_name"));
            order.setOrderRemark(json.optString("Order_remark"));
            order.setSellPrice(json.optDouble("Sell_price"));
            order.setServicePrice(json.optDouble("Service_price"));
            order.setDiscountPrice(json.optDouble("Discount_price"));
            order.setActualPrice(json.optDouble("Actual_price"));
            order.setPayType(json.optInt("Pay_type"));
            order.setPayTime(json.optString("Pay_time"));
            order.setReceiverName(json.optString("Receiver_name"));
            order.setReceiverMobile(json.optString("Receiver_mobile"));
            order.setProvinceId(json.optInt("Province_id"));
            order.setCityId(json.optInt("City_id"));
            order.setAreaId(json.optInt("Area_id"));
            order.setProvinceName(json.optString("Province_name"));
            order.setCityName(json.optString("City_name"));
            order.setAreaName(json.optString("Area_name"));
            order.setAddress(json.optString("Address"));
            order.setInvoiceHead(json.optString("Invoice_head"));
            order.setInvoiceText(json.optString("Invoice_text"));
            order.setExpressInfo(json.optString("Express_info"));
            order.setExpressCom(json.optString("Express_com"));
            order.setExpressNu(json.optString("Express_nu"));
            order.setExpressUrl(json.optString("Express_url"));
            // Types 2 and 3 carry no goods array, so one goods entry is built from the order's own
            // fields. For example, a type 2 order with Actual_price 29.9 gets one item priced 29.9
            // with quantity 1.
            if (order.getOrderType() == 2 || order.getOrderType() == 3) {//虚拟订单
                order.setGoodsItems(parseVirtualOrderGoods(json));
            } else {
                // Other orders try Goods_items first and fall back to Goods only when that gives
                // null or an empty list, so a response with both keys uses Goods_items whenever it
                // has items.
                order.setGoodsItems(GoodsModel.parseJSONDataForOrder(json.optJSONArray("Goods_items")));
                if (order.getGoodsItems() == null || order.getGoodsItems().size() == 0) {
                    order.setGoodsItems(GoodsModel.parseJSONDataForOrder(json.optJSONArray("Goods")));
                }
            }
            // A missing User_coupon makes optJSONObject return null, which is passed unchanged to
            // CouPonModel.parseJsonData.
            order.setUserCoupon(CouPonModel.parseJsonData(json.optJSONObject("User_coupon")));
            order.setServiceName(json.optString("Service_name"));
            order.setServiceUrl(json.optString("Service_url"));
            order.setInvoiceTip(json.optString("Invoice_tip"));
            order.setOrderStatus(json.optInt("Order_status"));
            order.setOrderStatusName(json.optString("Order_status_name"));
            order.setAddTime(json.optString("Add_time"));
            order.setUpdateTime(json.optString("Update_time"));

            // Repeats the receiver and region keys into one DBAddress, so callers get the address
            // as a single object. The ids are boxed with Integer.valueOf, and missing ids become
            // 0.
            DBAddress address = new DBAddress();
            address.setName(json.optString("Receiver_name"));
            address.setMobile(json.optString("Receiver_mobile"));
            address.setProvinceId(Integer.valueOf(json.optInt("Province_id")));
            address.setCityId(Integer.valueOf(json.optInt("City_id")));
            address.setAreaId(Integer.valueOf(json.optInt("Area_id")));
            address.setProvince(json.optString("Province_name"));
            address.setCity(json.optString("City_name"));
            address.setArea(json.optString("Area_name"));
            address.setAddress(json.optString("Address"));
            order.setAddressObject(address);

            return order;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the try block.
        return null;
    }

    /**
     * 解析特殊字段列出消费详情
     *
     * @param json json对象
     * @return 返回数据，否则返回 null
     */
    public static ArrayList<GoodsModel> parseVirtualOrderGoods(JSONObject json) {
        // This check matters only for direct callers, because parseJsonData never passes null
        // here.
        if (json == null) {
            return null;
        }
        ArrayList<GoodsModel> list = new ArrayList<>();
        GoodsModel goods = new GoodsModel();
        goods.setImagUrl(json.optString("Order_image"));
        goods.setName(json.optString("Order_name"));
        // Quantity is fixed at 1 and the price is the order's Actual_price, so the single item's
        // total equals what the buyer paid.
        goods.setChooseNum(1);
        goods.setOrderPrice(json.optDouble("Actual_price"));
        goods.setOrderStatusName(json.optString("Order_status_name"));

        list.add(goods);

        return list;
    }

    /** The order list's reading of a JSON array of orders: parseJsonArrayData, but never null. */
    public static ArrayList<OrderModel> parseJSONData(JSONArray json) {
        ArrayList<OrderModel> list = parseJsonArrayData(json);
        return list == null ? new ArrayList<OrderModel>() : list;
    }

    /** The order list's names for this order's fields. */
    public String getOrder_name() {
        return orderName;
    }

    /**
     * Returns the same orderImage field as getOrderImage.
     */
    public String getOrder_img() {
        return orderImage;
    }

    public int getOrder_type() {
        return orderType;
    }

    public String getOrder_status_name() {
        return orderStatusName;
    }

    /** The order's goods items. */
    public ArrayList<GoodsModel> getGoods() {
        return goodsItems;
    }

    /** The price the buyer pays. */
    public double getPrice() {
        return actualPrice;
    }

    /**
     * Converts the raw orderStatus on each call; what numbers outside the enum's values give is
     * decided by OrderStatus.getOrderByValue.
     */
    public OrderStatus getStatus() {
        return OrderStatus.getOrderByValue(orderStatus);
    }

    /** When a completed (or after-sale) order last changed, i.e. was finished. */
    public String getFinishTime() {
        return updateTime;
    }

    /**
     * 0 means this object writes no file descriptors into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getAddress() {
        return address;
    }

    public DBAddress getAddressObject() {
        return addressObject;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getExpressCom() {
        return expressCom;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    public String getExpressNu() {
        return expressNu;
    }

    public String getExpressUrl() {
        return expressUrl;
    }

    public ArrayList<GoodsModel> getGoodsItems() {
        return goodsItems;
    }

    /**
     * Same value as getOid: both getters and both setters (setId, setOid) share the single oid
     * field.
     */
    public long getId() {
        return oid;
    }

    public String getInvoiceHead() {
        return invoiceHead;
    }

    public String getInvoiceText() {
        return invoiceText;
    }

    public String getInvoiceTip() {
        return invoiceTip;
    }

    public long getOid() {
        return oid;
    }

    public String getOrderImage() {
        return orderImage;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public String getServiceName() {
        return serviceName;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public Object getSold() {
        return sold;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public CouPonModel getUserCoupon() {
        return userCoupon;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressObject(DBAddress addressObject) {
        this.addressObject = addressObject;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setExpressCom(String expressCom) {
        this.expressCom = expressCom;
    }

    public void setExpressInfo(String expressInfo) {
        this.expressInfo = expressInfo;
    }

    public void setExpressNu(String expressNu) {
        this.expressNu = expressNu;
    }

    public void setExpressUrl(String expressUrl) {
        this.expressUrl = expressUrl;
    }

    public void setGoodsItems(ArrayList<GoodsModel> goodsItems) {
        this.goodsItems = goodsItems;
    }

    /**
     * Writes the same oid field as setOid.
     */
    public void setId(long id) {
        this.oid = id;
    }

    public void setInvoiceHead(String invoiceHead) {
        this.invoiceHead = invoiceHead;
    }

    public void setInvoiceText(String invoiceText) {
        this.invoiceText = invoiceText;
    }

    public void setInvoiceTip(String invoiceTip) {
        this.invoiceTip = invoiceTip;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setOrderImage(String orderImage) {
        this.orderImage = orderImage;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrice(double servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setSold(Object sold) {
        this.sold = sold;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserCoupon(CouPonModel userCoupon) {
        this.userCoupon = userCoupon;
    }

    @Override
    public String toString() {
        // Builds debug text of the fields; goods, coupon and address appear through their own
        // toString.
        return "OrderModel{" +
                "oid=" + oid +
                ", uid=" + uid +
                ", orderType=" + orderType +
                ", orderImage='" + orderImage + '\'' +
                ", orderName='" + orderName + '\'' +
                ", orderRemark='" + orderRemark + '\'' +
                ", sellPrice=" + sellPrice +
                ", discountPrice=" + discountPrice +
                ", actualPrice=" + actualPrice +
                ", payType=" + payType +
                ", payTime='" + payTime + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", receiverMobile='" + receiverMobile + '\'' +
                ", provinceId=" + provinceId +
                ", cityId=" + cityId +
                ", areaId=" + areaId +
                ", provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", areaName='" + areaName + '\'' +
                ", address='" + address + '\'' +
                ", invoiceHead='" + invoiceHead + '\'' +
                ", invoiceText='" + invoiceText + '\'' +
                ", expressInfo='" + expressInfo + '\'' +
                ", expressCom='" + expressCom + '\'' +
                ", expressNu='" + expressNu + '\'' +
                ", expressUrl='" + expressUrl + '\'' +
                ", goodsItems=" + goodsItems +
                ", sold=" + sold +
                ", userCoupon=" + userCoupon +
                ", orderStatus=" + orderStatus +
                ", orderStatusName='" + orderStatusName + '\'' +
                ", addTime='" + addTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", addressObject=" + addressObject +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is what the Parcel constructor reads back, so a new field must go at
        // the same position in both methods.
        dest.writeLong(oid);
        dest.writeLong(uid);
        dest.writeInt(orderType);
        dest.writeString(orderImage);
        dest.writeString(orderName);
        dest.writeString(orderRemark);
        dest.writeDouble(sellPrice);
        dest.writeDouble(servicePrice);
        dest.writeDouble(discountPrice);
        dest.writeDouble(actualPrice);
        dest.writeInt(payType);
        dest.writeString(payTime);
        dest.writeString(receiverName);
        dest.writeString(receiverMobile);
        dest.writeInt(provinceId);
        dest.writeInt(cityId);
        dest.writeInt(areaId);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(areaName);
        dest.writeString(address);
        dest.writeString(invoiceHead);
        dest.writeString(invoiceText);
        dest.writeString(expressInfo);
        dest.writeString(expressCom);
        dest.writeString(expressNu);
        dest.writeString(expressUrl);
        // writeTypedList calls each GoodsModel's writeToParcel without storing class names, which
        // is why the reader must be given GoodsModel.CREATOR.
        dest.writeTypedList(goodsItems);
        // writeParcelable stores the class name before the object so that readParcelable can
        // rebuild it with a class loader; flags 0 asks for no special write options.
        dest.writeParcelable(userCoupon, 0);
        dest.writeString(serviceName);
        dest.writeString(serviceUrl);
        dest.writeString(invoiceTip);
        dest.writeInt(orderStatus);
        dest.writeString(orderStatusName);
        dest.writeString(addTime);
        dest.writeString(updateTime);
        dest.writeParcelable(addressObject, 0);
    }
}
