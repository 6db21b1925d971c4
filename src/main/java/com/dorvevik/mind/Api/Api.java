/*
 * Declares the server operations the app calls: phone fee and data top-ups, coupons and gifts,
 * user info and check-in, reminders, messages, favourites, SMS codes, payment and goods lookups.
 * No method returns a value. Each takes an Android Context plus request arguments, and hands its
 * outcome to the ApiCallbackListener passed last, typed by the model class that listener is
 * parameterised with. Many calls also take a token string. The implementing class decides
 * threading and request details, so callers should act on results only inside onSuccess or
 * onFalure.
 */
package com.dorvevik.mind.Api;

import android.content.Context;

import com.dorvevik.mind.Api.model.Ad;
import com.dorvevik.mind.Api.model.BaseData;
import com.dorvevik.mind.Api.model.BasketNum;
import com.dorvevik.mind.Api.model.ChargeData;
import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.Api.model.ChooseGiftResult;
import com.dorvevik.mind.Api.model.Gift;
import com.dorvevik.mind.Api.model.HotWords;
import com.dorvevik.mind.Api.model.MarkImportant;
import com.dorvevik.mind.Api.model.Message;
import com.dorvevik.mind.Api.model.MessageType;
import com.dorvevik.mind.Api.model.MobileCoupon;
import com.dorvevik.mind.Api.model.NoticeData;
import com.dorvevik.mind.Api.model.PackageInfo;
import com.dorvevik.mind.Api.model.PhoneFee;
import com.dorvevik.mind.Api.model.RankList;
import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.Api.model.Spec;
import com.dorvevik.mind.Api.model.UserInfo;
import com.dorvevik.mind.model.PointDetailModel;
import com.dorvevik.mind.model.ShoppingCityModel;
import com.dorvevik.mind.model.SignModel;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface Api {
    /**
     * The HotWords result holds a list of hot entries and a single input entry.
     */
    public void getHotwords(Context context, ApiCallbackListener<HotWords> callbackListener);

    /**
     * Takes province, city and telcom strings in addition to what getFlowList takes, and both
     * deliver a PhoneFee.
     */
    public void getPhoneFlowList(Context context, String province, String city, String telcom, ApiCallbackListener<PhoneFee> callbackListener);

    public void getFlowList(Context context, ApiCallbackListener<PhoneFee> callbackListener);

    /**
     * 流量充值统一接口
     * @param context
     * @param params
     * @param callbackListener
     */
    public void buildFlowOrder(Context context,Map<String,String> params,ApiCallbackListener<ChargeData> callbackListener);
    /**
     * Takes its order fields in a Map like buildFlowOrder and reports the same ChargeData type, so
     * both can share callback handling.
     */
    public void buildFeesOrder(Context context,Map<String,String> params,ApiCallbackListener<ChargeData> callbackListener);

    /**
     * Fee counterpart of getPhoneFlowList, with the same province, city and telcom arguments and
     * the same PhoneFee result.
     */
    public void getPhoneFeesList(Context context, String province, String city, String telcom, ApiCallbackListener<PhoneFee> callbackListener);
    public void getFeesList(Context context, ApiCallbackListener<PhoneFee> callbackListener);
    /**
     * startTime and endTime are plain strings, so their format is whatever the implementation
     * expects.
     */
    public void getGiftServiceList(Context context,String token,String startTime,String endTime,ApiCallbackListener<Gift> callbackListener);

    /**
     * type is a string and num an int count; the MobileCoupon result also carries a token.
     */
    public void  getMobileCouponList(Context context,String token,String type,int num,ApiCallbackListener<MobileCoupon> callbackListener);
    /**
     * The result is wrapped in ApiResponse, unlike most calls here that deliver the bare model.
     */
    public void  exchangeCoupon(Context context,String token,String couponCode,ApiCallbackListener<ApiResponse<BaseData>> callbackListener);
    public void  getChooseGiftItems(Context context,String token,ApiCallbackListener<ChooseGiftItems> callbackListener);
    /**
     * The query goes in an options Map rather than fixed parameters.
     */
    public void  getChooseGiftResult(Context context,Map<String,String> options,ApiCallbackListener<ChooseGiftResult> callbackListener);

    public void getUserInfo(Context context,String token,ApiCallbackListener<UserInfo> callbackListener);

    /**
     * The listener uses raw ApiResponse, so the payload type is not checked at compile time.
     */
    public void Checkin(Context context,String token,ApiCallbackListener<ApiResponse> callbackListener);
    public void SignData(Context context,String token,ApiCallbackListener<SignModel> callbackListener);
    public void pointDetail(Context context,String token,String startTime,String endTime,ApiCallbackListener<PointDetailModel> callbackListener);
    public void getSignGoodsData(Context context,String token,String date,ApiCallbackListener<ShoppingCityModel> callbackListener);


    public void getNoticeImportant(Context context,String token,String keyword,int days,ApiCallbackListener<NoticeData> callbackListener);
    /**
     * Both id and type are ints that select the notice being marked.
     */
    public void markImportant(Context context,String token,int id,int type,ApiCallbackListener<MarkImportant> callbackListener);

    public void getBasketNum(Context context,String token,ApiCallbackListener<BasketNum> callbackListener);

    public void  getMesssageTypeList(Context context,String token,ApiCallbackListener<List<MessageType>> callbackListener);
    public void  getMessageList(Context context,String token,int page,String type,ApiCallbackListener<List<Message>> callbackListener);

    /**
     * addCollect takes one int goodsId while delCollect takes goodsIds as a String, so an id must
     * be converted to move between them.
     */
    public void  addCollect(Context context,String token,int type,int goodsId,ApiCallbackListener<BaseData> callbackListener);
    public void  delCollect(Context context,String token,int type,String goodsIds,ApiCallbackListener<BaseData> callbackListener);
    /**
     * 获取短信验证码
     */
    public void getSmsVerCode(Context context,String mobile,int type,ApiCallbackListener callbackListener);

    /**
     * Takes the same mobile and type as getSmsVerCode plus the entered code; the raw listener
     * leaves the success value untyped.
     */
    public void checkSmsVerCode(Context context,String mobile,int type,String code,ApiCallbackListener callbackListener);

    public void  addNotify(Context context,String token,int id,String time,ApiCallbackListener callbackListener);

    /**
     * 发起支付
     * @param callbackListener
     */
    public void payPrepay(Context context,String token,int orderId,int payType,ApiCallbackListener<JSONObject> callbackListener);


    /**
     * goodsId comes before token here, unlike the other token calls where token follows context.
     */
    public void getPackageInfo(Context context,int goodsId,String token,ApiCallbackListener<PackageInfo> callbackListener);

    public void getGoodsSpec(Context context,int goodsId,ApiCallbackListener<List<Spec>> callbackListener);

    public void getRankList(Context context,String token,int type,ApiCallbackListener<RankList> callbackListener);

    public void getRelationOrderGoods(Context context,int gid,ApiCallbackListener<List<RelationGoods>> callbackListener);

    /**
     * The result has the same List<RelationGoods> shape as getRelationOrderGoods, so both can feed
     * the same list handling.
     */
    public void getOtherEventGoods(Context context,int eid,int dateType,String goodsType,ApiCallbackListener<List<RelationGoods>> callbackListener);

    /**
     * category and version are both ints; the Ad result holds an ad and an ad_status flag.
     */
    public void homeDialog(Context context,int category,int version,ApiCallbackListener<Ad> callbackListener);

}
