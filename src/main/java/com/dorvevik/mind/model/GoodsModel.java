/*
 * Holds one product's data for the screens of the app and carries it between them as a Parcelable.
 * The static parsers each read a different JSON shape into a new instance through the setters:
 * product detail, favorites, plain lists, order lines and search hits. Each parser fills only the
 * fields its response carries and leaves the rest at their defaults. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order. The nested DetailInfo,
 * ParamsInfo and paramsDetail classes hold the titled detail sections and the key/value parameter
 * groups read by parseJSONData.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情Model，本类用于提供页面间数据传递
 */
public class GoodsModel implements Parcelable {
    /**
     * Filled from "Gid" by parseJSONData and parseJSONDataForList, but from "Id" by
     * parseJSONDataForOrder. parseSearchJson leaves it at 0 and sets gId instead.
     */
    private int id;
    /**
     * Read from "Oid" by the detail, list and order parsers. Search results leave it at 0.
     */
    private int oId;
    /**
     * Set only by parseSearchJson, from the lowercase "gid" key.
     */
    private int gId;
    /**
     * Set only by parseJSONDataForOrder, from "Goods_id". On order lines, id holds the line's own
     * "Id".
     */
    private int goodsId;
    /**
     * Set only by parseJSONDataForOrder, from "Goods_sub_id".
     */
    private int goodsSubId;
    private String name;
    private String subTitle;
    /**
     * org.json's optDouble returns NaN for a missing key. A response without "Price" therefore
     * leaves NaN here rather than 0, and the same holds for the other double prices.
     */
    private double price;
    private double disPrice;
    private double marketPrice;
    private int collectNum;
    private String imagUrl;
    private String giftStory;
    /**
     * These four flags, isNew to isHot, are copied as raw ints from "Is_new", "Is_recommend",
     * "Is_good" and "Is_hot". Only parseJSONData fills them.
     */
    private int isNew;
    private int isRecommend;
    private int isGood;
    private int isHot;
    /**
     * Mapped from the int "Status" key by GoodsStatus.getGoodsByValue. In a parcel it travels as
     * the enum ordinal, or -1 for null.
     */
    private GoodsStatus status;
    private String detailUrl;
    private String spec;
    /**
     * Both constructors start this as an empty list. parseJSONData replaces it only when
     * "Goods_imgs" has at least one entry, so it is empty rather than null when there are no
     * images.
     */
    private ArrayList<String> imagsUrl;
    /**
     * Read from "Has_attr" separately from the "Goods_attr" array. A true flag with an empty or
     * absent array still leaves listGoodsAttr null.
     */
    private boolean hasAttr;
    // 商品属性列表
    private ArrayList<GoodsAttributeModel> listGoodsAttr;
    private boolean hasEvent;
    /**
     * Detail responses fill this from the "Event" object, order lines from "Goods_event".
     */
    private EventModel event;
    /**
     * Read from "Goods_num". parseJSONDataForOrder copies the same value into chooseNum too.
     */
    private int number;
    private boolean collectStatus;
    private boolean hasFea;
    /**
     * Stays null unless "Goods_feature" is a non-empty array. Callers need a null check even when
     * hasFea is true.
     */
    private ArrayList<GoodsFeatureModel> listGoodsFea;
    //购物车属性id集合
    private ArrayList<GoodsAttributeModel> selectAttIds;
    //多图模板
    private ArrayList<GoodsSubModel> listSub;
    //当前选中的多图
    private GoodsSubModel selectSub;
    //最大购买数
    private int limitNum;
    //已经选择的个数
    private int chooseNum;
    //实际价格
    private String realPrice;
    //是否售卖
    private int goodsOut;
    //外部链接
    private String outLink;
    //是否到货通知
    private boolean isArrived;
    //外部平台名称
    private String Outside_platform;
    //外部平台id
    private int outsidePlatformId;

    //=====================订单详情=========================
    private double orderPrice;
    /**
     * Only parseJSONDataForOrder sets the order fields, from "Order_status", "Order_status_name",
     * "Express_url" and "Order_price".
     */
    private int orderStatus;
    private String orderStatusName;
    private String expressUrl;
    private String attrs;
    /**
     * The field has the same simple name as the nested DetailInfo type. Java resolves the name as
     * a type in declarations and in new expressions, and as this field in plain assignments.
     */
    private List<DetailInfo> DetailInfo;
    private List<ParamsInfo> ParamsInfo;
    /**
     * No parser fills this list and writeToParcel does not write it. It holds only what
     * setGoodsFeafureList was given, and only on the same instance.
     */
    private List<Object> goodsFeafureList;//商品卖点

    //商品详情

    public List<DetailInfo> getDetailInfo() {
        return DetailInfo;
    }

    /**
     * The bare name DetailInfo on the left of this assignment resolves to the field, not the
     * nested class, because a variable takes precedence over a type in an expression.
     */
    public void setDetailInfo(List<DetailInfo> detailInfo) {
        DetailInfo = detailInfo;
    }

    /**
     * The return type is written as GoodsModel.ParamsInfo so it names the nested class, not the
     * field of the same name.
     */
    public List<GoodsModel.ParamsInfo> getParamsInfo() {
        return ParamsInfo;
    }

    public void setParamsInfo(List<GoodsModel.ParamsInfo> paramsInfo) {
        ParamsInfo = paramsInfo;
    }

    public List<Object> getGoodsFeafureList() {
        return goodsFeafureList;
    }

    public void setGoodsFeafureList(List<Object> goodsFeafureList) {
        this.goodsFeafureList = goodsFeafureList;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    /**
     * Starts imagsUrl and selectAttIds as empty lists so callers can add to them at once. Every
     * other list and object field starts as null.
     */
    public GoodsModel() {
        imagsUrl = new ArrayList<>();
        selectAttIds = new ArrayList<>();
    }

    public String getOutLink() {
        return outLink;
    }

    public void setOutLink(String outLink) {
        this.outLink = outLink;
    }

    public int getGoodsOut() {
        return goodsOut;
    }

    public void setGoodsOut(int goodsOut) {
        this.goodsOut = goodsOut;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(double disPrice) {
        this.disPrice = disPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public EventModel getEvent() {
        return event;
    }

    public void setEvent(EventModel event) {
        this.event = event;
    }

    public boolean isHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    public String getImagUrl() {
        return imagUrl;
    }

    public void setImagUrl(String imagUrl) {
        this.imagUrl = imagUrl;
    }

    public String getGiftStory() {
        return giftStory;
    }

    public void setGiftStory(String giftStory) {
        this.giftStory = giftStory;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getIsGood() {
        return isGood;
    }

    public int getNumber() {
        return number;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isHasAttr() {
        return hasAttr;
    }

    public void setHasAttr(boolean hasAttr) {
        this.hasAttr = hasAttr;
    }

    public ArrayList<GoodsAttributeModel> getListGoodsAttr() {
        return listGoodsAttr;
    }

    public void setListGoodsAttr(ArrayList<GoodsAttributeModel> listGoodsAttr) {
        this.listGoodsAttr = listGoodsAttr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public GoodsStatus getStatus() {
        return status;
    }

    public void setStatus(GoodsStatus status) {
        this.status = status;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public ArrayList<String> getImagsUrl() {
        return imagsUrl;
    }

    public void setImagsUrl(ArrayList<String> imagsUrl) {
        this.imagsUrl = imagsUrl;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public boolean isHasFea() {
        return hasFea;
    }

    public void setHasFea(boolean hasFea) {
        this.hasFea = hasFea;
    }

    public ArrayList<GoodsFeatureModel> getListGoodsFea() {
        return listGoodsFea;
    }

    public void setListGoodsFea(ArrayList<GoodsFeatureModel> listGoodsFea) {
        this.listGoodsFea = listGoodsFea;
    }

    public ArrayList<GoodsAttributeModel> getSelectAttIds() {
        return selectAttIds;
    }

    public void setSelectAttIds(ArrayList<GoodsAttributeModel> selectAttIds) {
        this.selectAttIds = selectAttIds;
    }


    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public ArrayList<GoodsSubModel> getListSub() {
        return listSub;
    }

    public void setListSub(ArrayList<GoodsSubModel> listSub) {
        this.listSub = listSub;
    }

    public GoodsSubModel getSelectSub() {
        return selectSub;
    }

    public void setSelectSub(GoodsSubModel selectSub) {
        this.selectSub = selectSub;
    }

    public int getGoodsSubId() {
        return goodsSubId;
    }

    public void setGoodsSubId(int goodsSubId) {
        this.goodsSubId = goodsSubId;
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public void setChooseNum(int chooseNum) {
        this.chooseNum = chooseNum;
    }

    /**
     * The accessors keep the single-letter prefix as in the field name, so they are getgId and
     * setgId rather than getGId.
     */
    public int getgId() {
        return gId;
    }

    public void setgId(int gId) {
        this.gId = gId;
    }

    public int getoId() {
        return oId;
    }

    public void setoId(int oId) {
        this.oId = oId;
    }

    /**
     * Filled from the "Notify_status" boolean by parseJSONData only. Other parsers leave it false.
     */
    public boolean isArrived() {
        return isArrived;
    }

    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    /** Marks that an arrival notice has been asked for (Notify_status). */
    public void setIsArrived(boolean arrived) {
        setArrived(arrived);
    }

    /**
     * The name is the platform string from "Outside_platform". outsidePlatformId is read
     * separately from the int "Goods_outside_platform".
     */
    public String getOutside_platform() {
        return Outside_platform;
    }

    public void setOutside_platform(String outside_platform) {
        Outside_platform = outside_platform;
    }

    public int getOutsidePlatformId() {
        return outsidePlatformId;
    }

    public void setOutsidePlatformId(int outsidePlatformId) {
        this.outsidePlatformId = outsidePlatformId;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public String getExpressUrl() {
        return expressUrl;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public void setExpressUrl(String expressUrl) {
        this.expressUrl = expressUrl;
    }

    /**
     * Prints most scalar and list fields for logging. Nested lists and objects appear through
     * their own toString. DetailInfo, ParamsInfo and goodsFeafureList are not included.
     */
    @Override
    public String toString() {
        return "GoodsModel{" +
                "attrs='" + attrs + '\'' +
                ", id=" + id +
                ", oId=" + oId +
                ", gId=" + gId +
                ", goodsId=" + goodsId +
                ", goodsSubId=" + goodsSubId +
                ", name='" + name + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", price=" + price +
                ", disPrice=" + disPrice +
                ", marketPrice=" + marketPrice +
                ", collectNum=" + collectNum +
                ", imagUrl='" + imagUrl + '\'' +
                ", giftStory='" + giftStory + '\'' +
                ", isNew=" + isNew +
                ", isRecommend=" + isRecommend +
                ", isGood=" + isGood +
                ", isHot=" + isHot +
                ", status=" + status +
                ", detailUrl='" + detailUrl + '\'' +
                ", spec='" + spec + '\'' +
                ", imagsUrl=" + imagsUrl +
                ", hasAttr=" + hasAttr +
                ", listGoodsAttr=" + listGoodsAttr +
                ", hasEvent=" + hasEvent +
                ", event=" + event +
                ", number=" + number +
                ", collectStatus=" + collectStatus +
                ", hasFea=" + hasFea +
                ", listGoodsFea=" + listGoodsFea +
                ", selectAttIds=" + selectAttIds +
                ", listSub=" + listSub +
                ", selectSub=" + selectSub +
                ", limitNum=" + limitNum +
                ", chooseNum=" + chooseNum +
                ", realPrice='" + realPrice + '\'' +
                ", goodsOut=" + goodsOut +
                ", outLink='" + outLink + '\'' +
                ", isArrived=" + isArrived +
                ", Outside_platform='" + Outside_platform + '\'' +
                ", outsidePlatformId=" + outsidePlatformId +
                ", orderPrice=" + orderPrice +
                ", orderStatus=" + orderStatus +
                ", orderStatusName='" + orderStatusName + '\'' +
                ", expressUrl='" + expressUrl + '\'' +
                '}';
    }

    /*************
     * 网络处理方法
     *************/

    // 解析商品详情接口返回的商品数据
    public static GoodsModel parseJSONData(JSONObject jobj) {
        // Stays null only for a null input. After the try starts, a model is always returned, even
        // when parsing stops part way.
        GoodsModel info = null;

        // A null object gives back null here. The array parsers below return an empty list for
        // null input instead.
        if (jobj == null) {
            return info;
        }

        // The opt calls never throw and fall back to 0, "", false or NaN. Only the getJSONObject
        // and getJSONArray calls in the DetailInfo and ParamsInfo sections can raise the
        // JSONException caught below.
        try {
            info = new GoodsModel();
            // Detail responses carry the product key as "Gid", and it is stored in id, not gId.
            info.setId(jobj.optInt("Gid"));
            info.setoId(jobj.optInt("Oid"));
            info.setName(jobj.optString("Goods_name"));
            info.setImagUrl(jobj.optString("Goods_image"));
            info.setSubTitle(jobj.optString("Goods_subtitle"));
            info.setMarketPrice(jobj.optDouble("Market_price"));
            info.setPrice(jobj.optDouble("Price"));
            info.setDisPrice(jobj.optDouble("Discount_price"));
            info.setCollectNum(jobj.optInt("Collect_num"));
            info.setGiftStory(jobj.optString("Gift_story"));
            info.setIsNew(jobj.optInt("Is_new"));
            info.setIsRecommend(jobj.optInt("Is_recommend"));
            info.setIsGood(jobj.optInt("Is_good"));
            info.setIsHot(jobj.optInt("Is_hot"));
            // Whatever getGoodsByValue returns for the int, including the value 0 from a missing
            // key, becomes the status.
            info.setStatus(GoodsStatus.getGoodsByValue(jobj.optInt("Status")));
            info.setDetailUrl(jobj.optString("Detail"));
            info.setSpec(jobj.optString("Spec"));
            info.setCollectStatus(jobj.optBoolean("Collect_status"));
            info.setNumber(jobj.optInt("Goods_num"));
            info.setLimitNum(jobj.optInt("Goods_limit_num"));
            info.setGoodsOut(jobj.optInt("Goods_outer"));
            info.setOutLink(jobj.optString("Goods_link"));
            info.setOutside_platform(jobj.optString("Outside_platform"));
            info.setOutsidePlatformId(jobj.optInt("Goods_outside_platform"));
            // Calls setArrived directly. setIsArrived would do the same through one more call.
            info.setArrived(jobj.optBoolean("Notify_status"));

            // 商品详情多图解析
            JSONArray dataImagesList = jobj.optJSONArray("Goods_imgs");
            // When the array is missing or empty, the empty list from the constructor is kept, so
            // getImagsUrl is not null.
            if (dataImagesList != null && dataImagesList.length() != 0) {
                ArrayList<String> listImages = new ArrayList<String>(
                        dataImagesList.length());
                for (int i = 0; i < dataImagesList.length(); i++) {
                    JSONObject jImage = dataImagesList.optJSONObject(i);
                    // optString yields "" for an element without "Image", so an empty string can
                    // end up in the image list.
                    String imageUrl = jImage.optString("Image");
                    listImages.add(imageUrl);
                }
                info.setImagsUrl(listImages);
            }

            // The default false here is the same as optBoolean's own default for a missing key.
            info.setHasFea(jobj.optBoolean("Has_feature", false));

            JSONArray dataFeaList = jobj.optJSONArray("Goods_feature");
            if (dataFeaList != null && dataFeaList.length() != 0) {
                info.setListGoodsFea(GoodsFeatureModel
                        .parseJSONData(dataFeaList));
            }

            // 商品属性解析
            info.setHasAttr(jobj.optBoolean("Has_attr", false));
            // Attributes are parsed by GoodsAttributeModel.parseJSONData here. The order parser
            // uses its parseJSONDataForOrder variant instead.
            JSONArray dataAttList = jobj.optJSONArray("Goods_attr");
            if (dataAttList != null && dataAttList.length() != 0) {
                info.setListGoodsAttr(GoodsAttributeModel
                        .parseJSONData(dataAttList));
            }

            //商品多图解析
            JSONArray dataSubList = jobj.optJSONArray("Goods_sub");
            // listSub stays null unless "Goods_sub" has at least one entry.
            if (dataSubList != null && dataSubList.length() != 0) {
                info.setListSub(GoodsSubModel.parseJSONData(dataSubList));
            }

            //商品活动解析
            info.setHasEvent(jobj.optBoolean("Has_event"));
            JSONObject dataEvent = jobj.optJSONObject("Event");
            // The result of EventModel.parseJSONData is stored even when "Event" is absent and
            // dataEvent is null.
            info.setEvent(EventModel.parseJSONData(dataEvent));

            //商品详情解析
            JSONArray dataDetailList = jobj.optJSONArray("DetailInfo");
            // An empty "DetailInfo" array gives an empty list, but a missing key leaves the field
            // null. Every element must be an object with a "detail" array. If, say, the second
            // element lacks "detail", getJSONArray throws and control jumps to the catch. The
            // first section is then dropped with the list, ParamsInfo is never parsed, and all
            // fields set earlier stay set.
            if (dataDetailList != null){
                List<DetailInfo> list = new ArrayList<>();
                for (int i = 0; i < dataDetailList.length(); i++) {
                    JSONObject dataobj = dataDetailList.getJSONObject(i);

                    DetailInfo detailInfo = new DetailInfo();
                    // A missing "title" becomes "", not null.
                    detailInfo.setTitle(dataobj.optString("title"));
                    JSONArray detailJson = dataobj.getJSONArray("detail");
                    if (detailJson != null){
                        List<String> detailList = new ArrayList<>();
                        for (int j = 0; j < detailJson.length(); j++) {
                            detailList.add(detailJson.getString(j));
                        }
                        detailInfo.setDetail(detailList);
                    }
                    list.add(detailInfo);
                }
                // Stored only after every section parsed, so a failure inside the loop leaves
                // DetailInfo null.
                info.setDetailInfo(list);
            }

            //商品参数解析
            JSONArray dataParamsList = jobj.optJSONArray("ParamsInfo");
            // Same rules as DetailInfo. Each element needs a "detail" array of objects, and each
            // inner object supplies "key" and "value" strings that default to "".
            if (dataParamsList != null){
                List<ParamsInfo> list = new ArrayList<>();
                for (int i = 0; i < dataParamsList.length(); i++) {
                    JSONObject dataobj = dataParamsList.getJSONObject(i);

                    ParamsInfo paramsInfo = new ParamsInfo();
                    paramsInfo.setTitle(dataobj.optString("title"));
                    JSONArray detailJson = dataobj.getJSONArray("detail");
                    if (detailJson != null){
                        List<paramsDetail> detailList = new ArrayList<>();
                        for (int j = 0; j < detailJson.length(); j++) {
                            JSONObject detailobj = detailJson.getJSONObject(j);
                            paramsDetail detail = new paramsDetail();
                            detail.setKey(detailobj.optString("key"));
                            detail.setValue(detailobj.optString("value"));
                            detailList.add(detail);
                        }
                        paramsInfo.setDetail(detailList);
                    }
                    list.add(paramsInfo);
                }
                // As with DetailInfo, the list is stored only once every element has parsed.
                info.setParamsInfo(list);
            }


        } catch (JSONException e) {
            // The exception is only printed. The partly filled model still goes back to the
            // caller.
            e.printStackTrace();
        }
        return info;
    }

    // 解析收藏列表中的商品数据
    public static GoodsModel parseJSONDataForFavorite(JSONObject jobj) {
        // Favorites use the full detail layout, so all of parseJSONData's rules apply, including a
        // null result for null input.
        GoodsModel info = parseJSONData(jobj);

        // Every item from the favorites list is marked as collected, whatever "Collect_status"
        // said in the JSON.
        if (info != null) {
            // 收藏状态
            info.setCollectStatus(true);
        }

        return info;
    }

    // 解析列表中的商品
    public static ArrayList<GoodsModel> parseJSONDataForList(JSONArray jArray) {

        // Never returns null. A null or empty array gives an empty list.
        ArrayList<GoodsModel> resultList = new ArrayList<>();

        if (jArray == null || jArray.length() == 0) {
            return resultList;
        }

        for (int i = 0; i < jArray.length(); i++) {

            // List items carry only the keys read below. Fields such as status, spec and number
            // keep their defaults.
            GoodsModel info = new GoodsModel();

            JSONObject jobj = jArray.optJSONObject(i);
            info.setId(jobj.optInt("Gid"));
            info.setoId(jobj.optInt("Oid"));
            info.setName(jobj.optString("Goods_name"));
            info.setImagUrl(jobj.optString("Goods_image"));
            // Unlike parseJSONDataForFavorite, the collect flag here comes straight from the JSON.
            info.setCollectStatus(jobj.optBoolean("Collect_status"));
            info.setPrice(jobj.optDouble("Price"));
            info.setCollectNum(jobj.optInt("Collect_num"));
            info.setGoodsOut(jobj.optInt("Goods_outer"));
            info.setMarketPrice(jobj.optDouble("Market_price"));
            info.setDisPrice(jobj.optDouble("Discount_price"));

            // Feature handling matches parseJSONData: the flag and the list are read separately,
            // and the list is null unless non-empty.
            info.setHasFea(jobj.optBoolean("Has_feature", false));
            JSONArray dataFeaList = jobj.optJSONArray("Goods_feature");
            if (dataFeaList != null && dataFeaList.length() != 0) {
                info.setListGoodsFea(GoodsFeatureModel
                        .parseJSONData(dataFeaList));
            }

            resultList.add(info);
        }

        return resultList;
    }

    /**
     * Builds one model per order line. It uses order-specific keys: "Id" for id, "Goods_id" for
     * goodsId and "Goods_event" for the event. It also fills the order fields the other parsers
     * leave empty.
     */
    public static ArrayList<GoodsModel> parseJSONDataForOrder(JSONArray jArray) {
        ArrayList<GoodsModel> resultList = new ArrayList<>();

        if (jArray == null || jArray.length() == 0) {
            return resultList;
        }

        for (int i = 0; i < jArray.length(); i++) {

            GoodsModel info = new GoodsModel();

            JSONObject jobj = jArray.optJSONObject(i);
            // On order lines id is the line's own "Id", and the product key goes to goodsId.
            info.setId(jobj.optInt("Id"));
            info.setoId(jobj.optInt("Oid"));
            info.setGoodsId(jobj.optInt("Goods_id"));
            info.setGoodsSubId(jobj.optInt("Goods_sub_id"));
            info.setName(jobj.optString("Goods_name"));
            info.setImagUrl(jobj.optString("Goods_image"));
            info.setPrice(jobj.optDouble("Price"));
            info.setOrderPrice(jobj.optDouble("Order_price"));
            info.setNumber(jobj.optInt("Goods_num"));

            // chooseNum starts equal to the ordered quantity. For "Goods_num" = 3, both number and
            // chooseNum are 3.
            info.setChooseNum(jobj.optInt("Goods_num"));

            info.setHasAttr(jobj.optBoolean("Has_attr"));
            JSONArray dataAttList = jobj.optJSONArray("Goods_attr");
            if (dataAttList != null && dataAttList.length() != 0) {
                // The order variant of the attribute parser is used for "Goods_attr" on order
                // lines.
                info.setListGoodsAttr(GoodsAttributeModel
                        .parseJSONDataForOrder(dataAttList));
            }

            info.setHasEvent(jobj.optBoolean("Has_event"));
            // The event key is "Goods_event" here, not "Event" as in parseJSONData.
            JSONObject dataEvent = jobj.optJSONObject("Goods_event");
            info.setEvent(EventModel.parseJSONData(dataEvent));

            info.setOrderStatus(jobj.optInt("Order_status"));
            info.setOrderStatusName(jobj.optString("Order_status_name"));
            info.setExpressUrl(jobj.optString("Express_url"));

            resultList.add(info);
        }

        return resultList;
    }


    // 解析搜索匹配内容
    public static ArrayList<GoodsModel> parseSearchJson(JSONArray jsonArray) {
        // Search hits use lowercase keys and fill only the product id, name, image, prices, count,
        // outer flag and collect count.
        ArrayList<GoodsModel> list = new ArrayList<>();

        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {

            GoodsModel info = new GoodsModel();

            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // The key goes into gId, so id stays 0 for search results, unlike the other parsers.
            info.setgId(jsonObject.optInt("gid"));
            info.setName(jsonObject.optString("goods_name"));
            info.setImagUrl(jsonObject.optString("goods_image"));
            info.setPrice(jsonObject.optDouble("price"));
            info.setNumber(jsonObject.optInt("goods_num"));
            info.setGoodsOut(jsonObject.optInt("goods_outer"));

            info.setMarketPrice(jsonObject.optDouble("market_price"));
            info.setCollectNum(jsonObject.optInt("collect_num"));
            info.setDisPrice(jsonObject.optDouble("discount_price"));

            list.add(info);
        }

        return list;
    }

    /*************
     * Parcelable
     *************/

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a matching read in GoodsModel(Parcel) in the same position. Adding,
        // removing or reordering a field on one side only shifts every later read.
        dest.writeInt(this.id);
        dest.writeInt(this.oId);
        dest.writeInt(this.gId);
        dest.writeInt(this.goodsId);
        dest.writeInt(this.goodsSubId);
        dest.writeString(this.name);
        dest.writeString(this.subTitle);
        dest.writeDouble(this.price);
        dest.writeDouble(this.disPrice);
        dest.writeDouble(this.marketPrice);
        dest.writeInt(this.collectNum);
        dest.writeString(this.imagUrl);
        dest.writeString(this.giftStory);
        dest.writeInt(this.isNew);
        dest.writeInt(this.isRecommend);
        dest.writeInt(this.isGood);
        dest.writeInt(this.isHot);
        // The enum is stored by ordinal, with -1 for null. For example, the third declared
        // GoodsStatus constant writes 2 and reads back as values()[2], so both sides depend on the
        // declaration order of the constants.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.detailUrl);
        dest.writeString(this.spec);
        dest.writeStringList(this.imagsUrl);
        // Parcel has no boolean write used here, so each flag goes out as byte 1 or 0 and comes
        // back as != 0.
        dest.writeByte(hasAttr ? (byte) 1 : (byte) 0);
        // A null list is written as a null marker and createTypedArrayList returns null on the
        // other side, so null and empty stay distinct.
        dest.writeTypedList(this.listGoodsAttr);
        dest.writeByte(hasEvent ? (byte) 1 : (byte) 0);
        // writeParcelable records the concrete class, which is why the reading side passes
        // EventModel's class loader.
        dest.writeParcelable(this.event, flags);
        dest.writeInt(this.number);
        dest.writeByte(collectStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(hasFea ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.listGoodsFea);
        dest.writeTypedList(this.selectAttIds);
        dest.writeTypedList(this.listSub);
        dest.writeParcelable(this.selectSub, flags);
        dest.writeInt(this.limitNum);
        dest.writeInt(this.chooseNum);
        dest.writeString(this.realPrice);
        dest.writeInt(this.goodsOut);
        dest.writeString(this.outLink);
        dest.writeByte(isArrived ? (byte) 1 : (byte) 0);
        dest.writeString(this.Outside_platform);
        dest.writeInt(this.outsidePlatformId);
        dest.writeDouble(this.orderPrice);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.orderStatusName);
        dest.writeString(this.expressUrl);
        // attrs is the last field written. DetailInfo, ParamsInfo and goodsFeafureList are not
        // written, so an instance rebuilt from a parcel has them null.
        dest.writeString(this.attrs);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. CREATOR calls this
     * constructor when the model is unpacked.
     */
    protected GoodsModel(Parcel in) {
        this.imagsUrl = new ArrayList<String>();
        this.selectAttIds = new ArrayList<GoodsAttributeModel>();
        this.id = in.readInt();
        this.oId = in.readInt();
        this.gId = in.readInt();
        this.goodsId = in.readInt();
        this.goodsSubId = in.readInt();
        this.name = in.readString();
        this.subTitle = in.readString();
        this.price = in.readDouble();
        this.disPrice = in.readDouble();
        this.marketPrice = in.readDouble();
        this.collectNum = in.readInt();
        this.imagUrl = in.readString();
        this.giftStory = in.readString();
        this.isNew = in.readInt();
        this.isRecommend = in.readInt();
        this.isGood = in.readInt();
        this.isHot = in.readInt();
        int tmpStatus = in.readInt();
        // Turns the stored ordinal back into the constant. -1 becomes null.
        this.status = tmpStatus == -1 ? null : GoodsStatus.values()[tmpStatus];
        this.detailUrl = in.readString();
        this.spec = in.readString();
        // Whatever was written, including null, replaces the empty list set at the top of this
        // constructor.
        this.imagsUrl = in.createStringArrayList();
        this.hasAttr = in.readByte() != 0;
        this.listGoodsAttr = in.createTypedArrayList(GoodsAttributeModel.CREATOR);
        this.hasEvent = in.readByte() != 0;
        // Uses EventModel's class loader so the Parcelable class named in the stream can be found.
        this.event = in.readParcelable(EventModel.class.getClassLoader());
        this.number = in.readInt();
        this.collectStatus = in.readByte() != 0;
        this.hasFea = in.readByte() != 0;
        this.listGoodsFea = in.createTypedArrayList(GoodsFeatureModel.CREATOR);
        this.selectAttIds = in.createTypedArrayList(GoodsAttributeModel.CREATOR);
        this.listSub = in.createTypedArrayList(GoodsSubModel.CREATOR);
        this.selectSub = in.readParcelable(GoodsSubModel.class.getClassLoader());
        this.limitNum = in.readInt();
        this.chooseNum = in.readInt();
        this.realPrice = in.readString();
        this.goodsOut = in.readInt();
        this.outLink = in.readString();
        this.isArrived = in.readByte() != 0;
        this.Outside_platform = in.readString();
        this.outsidePlatformId = in.readInt();
        this.orderPrice = in.readDouble();
        this.orderStatus = in.readInt();
        this.orderStatusName = in.readString();
        this.expressUrl = in.readString();
        this.attrs = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, for example
     * from Intent extras.
     */
    public static final Creator<GoodsModel> CREATOR = new Creator<GoodsModel>() {
        @Override
        public GoodsModel createFromParcel(Parcel source) {
            return new GoodsModel(source);
        }

        @Override
        public GoodsModel[] newArray(int size) {
            // Used when a Parcel holds an array of models. The slots start null until filled.
            return new GoodsModel[size];
        }
    };
    //商品详情
    public static class DetailInfo {
        /**
         * Holds one titled section from "DetailInfo": "title" plus the plain strings of its
         * "detail" array, in order.
         */
        String title;
        List<String> detail;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getDetail() {
            return detail;
        }

        public void setDetail(List<String> detail) {
            this.detail = detail;
        }
    }
    //商品参数
    public static class ParamsInfo {
        String title;
        /**
         * Holds one titled group from "ParamsInfo". Its detail list holds key/value pairs rather
         * than plain strings.
         */
        List<paramsDetail> detail;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<paramsDetail> getDetail() {
            return detail;
        }

        public void setDetail(List<paramsDetail> detail) {
            this.detail = detail;
        }
    }

    /**
     * Holds one key/value pair from a ParamsInfo "detail" array. Both strings come from optString,
     * so missing keys are "" rather than null.
     */
    public static class paramsDetail {
        String  key;
        String  value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
