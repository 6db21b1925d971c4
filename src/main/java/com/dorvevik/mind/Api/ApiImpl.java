/*
 * Implements Api by turning each call into a string-parameter request through ApiClient and
 * routing the JSON reply back to an ApiCallbackListener. Most methods fill a Map of form values,
 * send it with post2, postWithUrl or get, and in their RequestCallback either hand the raw
 * JSONObject to the listener or pass it, with a TypeToken-derived Type, to success or
 * successForAll. Those two helpers parse the reply with the shared Gson, hand the status to
 * AuthUtil.logoutOnExpired, and call onSuccess only for status 200, otherwise onFalure with an
 * Error. Transport errors go through falure instead. Four calls first cancel an earlier request
 * under the same key they then send with.
 */
package com.dorvevik.mind.Api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.mind.ApiConfig;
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
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.PointDetailModel;
import com.dorvevik.mind.model.ShoppingCityModel;
import com.dorvevik.mind.model.SignModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.GuideStore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Methods return nothing; each outcome reaches the caller only through the listener, and
 * getPhoneFeesList and getPhoneFlowList can return without ever calling it.
 */
public class ApiImpl implements Api {

	/**
	 * The one parser behind success and successForAll; it keeps no per-request data, so every
	 * callback uses the same instance.
	 */
	Gson gson = new Gson();

	/**
	 * Resolves a reply to exactly one listener call: onSuccess with only getData() when status is
	 * 200, otherwise onFalure carrying the server's msg and status. For example
	 * {"status":200,"data":{...}} with ApiResponse<UserInfo> ends in onSuccess(userInfo), while
	 * {"status":500,"data":{"x":1}} still takes the typed parse below and then goes to onFalure
	 * with 500.
	 */
	private void success(Context ctx, JSONObject object, Type type, ApiCallbackListener callback) {
		try {
			// optInt gives 0 and optString gives "" for a missing key, so a body with neither
			// status nor data takes the empty branch and fails with status 0 and whatever msg
			// holds; {"status":401,"data":""} likewise ends in onFalure with 401.
			ApiResponse response = null;
			// 失败且 data 为空时按空数据结构解析
			if (object.optInt("status") != 200 && TextUtils.isEmpty(object.optString("data"))) {
				response = gson.fromJson(object.toString(),
						ApiResponseDataForEmpty.class).getForApiResponse();
			} else {
				// The Type must describe ApiResponse or a parameterization of it, since the result
				// is used as ApiResponse; data whose JSON shape doesn't match the model makes Gson
				// throw JsonSyntaxException, handled below.
				response = gson.fromJson(object.toString(), type);
			}
			// Runs for every parsed reply, 200 included, and before the listener is called, so
			// anything it changes is already in place when the listener runs.
			AuthUtil.logoutOnExpired(ctx, response.getStatus());
			if (response.getStatus() == 200) {
				callback.onSuccess(response.getData());
			} else {
				com.dorvevik.mind.Api.model.Error error = new com.dorvevik.mind.Api.model.Error();
				error.setMsg(response.getMsg());
				error.setStatus(response.getStatus());
				callback.onFalure(error);
			}
		} catch (JsonSyntaxException e) {
			// A body that doesn't fit the expected shape is reported with a fixed network-check
			// message and status 0 rather than any status from the server.
			e.printStackTrace();
			com.dorvevik.mind.Api.model.Error error = new com.dorvevik.mind.Api.model.Error();
			error.setMsg("请检查网络连接");
			error.setStatus(0);
			callback.onFalure(error);
		}

	}

	/**
	 * Same parsing, status check and logoutOnExpired call as success, but onSuccess receives the
	 * whole ApiResponse, so the listener can read msg and status next to data; used where the
	 * listener is typed on ApiResponse itself.
	 */
	private void successForAll(Context ctx, JSONObject object, Type type,
			ApiCallbackListener callback) {
		try {
			ApiResponse response = null;
			// 失败且 data 为空时按空数据结构解析
			if (object.optInt("status") != 200 && TextUtils.isEmpty(object.optString("data"))) {
				response = gson.fromJson(object.toString(),
						ApiResponseDataForEmpty.class).getForApiResponse();
			} else {
				response = gson.fromJson(object.toString(), type);
			}
			AuthUtil.logoutOnExpired(ctx, response.getStatus());
			if (response.getStatus() == 200) {
				callback.onSuccess(response);
			} else {
				com.dorvevik.mind.Api.model.Error error = new com.dorvevik.mind.Api.model.Error();
				error.setMsg(response.getMsg());
				error.setStatus(response.getStatus());
				callback.onFalure(error);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			com.dorvevik.mind.Api.model.Error error = new com.dorvevik.mind.Api.model.Error();
			error.setMsg("请检查网络连接");
			error.setStatus(0);
			callback.onFalure(error);
		}

	}

	/**
	 * Maps a transport-level RequestError to the listener's Error using only its toString() text;
	 * unlike the parse helpers it sets no status and does not call AuthUtil.logoutOnExpired.
	 */
	private void falure(Context ctx, RequestError errorData, ApiCallbackListener callback) {
		com.dorvevik.mind.Api.model.Error error = new com.dorvevik.mind.Api.model.Error();
		error.setMsg(errorData.toString());
		callback.onFalure(error);
	}

	@Override
	public void getMobileCouponList(final Context context, String token, String mobile,
			int page_index, final ApiCallbackListener<MobileCoupon> apiCallbackListener) {
		// The cancel key equals the fourth argument given to post2 below, so a new page request is
		// meant to replace one still pending under that key.
		ApiClient.cancelRequests("v1/coupon/mobile_coupon_list");
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", token);
		data.put("mobile", mobile);
		// page_index is sent under the key id, as a decimal string.
		data.put("id", page_index + "");
		ApiClient.post2(context, "v1/coupon/mobile_coupon_list", false, "v1/coupon/mobile_coupon_list", data, new RequestCallback() {

			@Override
			public void requestSuccess(JSONObject object) {
				// The anonymous TypeToken subclass keeps ApiResponse<MobileCoupon> as a full
				// generic type at runtime; without it Gson could not bind data to MobileCoupon.
				Type type = new TypeToken<ApiResponse<MobileCoupon>>() {
				}.getType();
				success(context, object, type, apiCallbackListener);
			}

			@Override
			public void requestError(RequestError error) {
				falure(context, error, apiCallbackListener);
			}
		});
	}

	@Override
	public void buildFeesOrder(Context context, Map<String, String> data,
			final ApiCallbackListener<ChargeData> apiCallbackListener) {
		// Cancels a pending order request with the same key before sending; data goes out exactly
		// as the caller built it, with no token added here.
		ApiClient.cancelRequests("v2/fees/order");
		ApiClient.post2(context, "v2/fees/order", false, "v2/fees/order", data,
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<ChargeData>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	@Override
	public void buildFlowOrder(Context context, Map<String, String> data,
			final ApiCallbackListener<ChargeData> apiCallbackListener) {
		// Same cancel-then-send pattern as buildFeesOrder, on the flow order key and path.
		ApiClient.cancelRequests("v1/flow/order");
		ApiClient.post2(context, "v1/flow/order", false,
				"v1/flow/order", data, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<ChargeData>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	// 请求获取短信验证码
	@Override
	public void getSmsVerCode(final Context context, String userName, int smsType,
			final ApiCallbackListener apiCallbackListener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("user_name", userName);
		// smsType is sent as its decimal text, e.g. 2 becomes "2".
		data.put("sms_type", smsType + "");
		ApiClient.post2(context, "v1/sms", false,
				"v1/sms", data, new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						// The raw body goes straight to onSuccess: status is not checked and
						// logoutOnExpired is not called, so a refused request still arrives as
						// success and the listener must read status itself.
						apiCallbackListener.onSuccess(jsonObject);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	@Override
	public void checkSmsVerCode(final Context context, String userName, int smsType, String code,
			final ApiCallbackListener apiCallbackListener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("user_name", userName);
		data.put("sms_type", smsType + "");
		data.put("code", code);
		ApiClient.post2(context, "v1/sms/check", false,
				"v1/sms/check", data, new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						// As in getSmsVerCode the reply is passed on unchecked, so whether the
						// code matched has to be read from the body by the listener.
						apiCallbackListener.onSuccess(jsonObject);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	// 请求获取话费列表
	@Override
	public void getPhoneFeesList(final Context context, String accessToken, String mobile, String id,
			final ApiCallbackListener<PhoneFee> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		// The token is optional; a lookup by mobile alone leaves it out of the request.
		if (!TextUtils.isEmpty(accessToken))
			data.put("token", accessToken);
		data.put("mobile", mobile);
		// Example: id "5" with an empty token returns before sending and the listener is never
		// called; id "" with token "t" sends token and mobile only.
		if (!TextUtils.isEmpty(id)) {
			data.put("id", id);
			// 带 id 查询时必须有 token，否则不发请求
			if (TextUtils.isEmpty(accessToken))
				return;
		}
		ApiClient.post2(context, "v2/fees/segment", false,
				"v2/fees/segment", data,
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject result) {
						Type type = new TypeToken<ApiResponse<PhoneFee>>() {
						}.getType();
						success(context, result, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

				});
	}


	@Override
	public void getPhoneFlowList(final Context context, String accessToken, String mobile, String id,
			final ApiCallbackListener<PhoneFee> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		if (!TextUtils.isEmpty(accessToken))
			data.put("token", accessToken);
		data.put("mobile", mobile);
		if (!TextUtils.isEmpty(id)) {
			data.put("id", id);
			// 带 id 查询时必须有 token，否则不发请求
			if (TextUtils.isEmpty(accessToken))
				return;
		}
		// Same parameter rules and early return as getPhoneFeesList, but posted to the flow
		// segment path; the reply binds to the same PhoneFee model.
		ApiClient.post2(context, "v1/flow/segment", false,
				"v1/flow/segment", data, new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject result) {
						Type type = new TypeToken<ApiResponse<PhoneFee>>() {
						}.getType();
						success(context, result, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

				});
	}

	// 请求获取流量
	@Override
	public void getFlowList(final Context context, final ApiCallbackListener<PhoneFee> apiCallbackListener) {
		// A GET with no parameters; the reply is parsed as ApiResponse<PhoneFee>, the type the
		// segment lookups use too.
		ApiClient.get(context, "v1/flow/list", false, "v1/flow/list",
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<PhoneFee>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	@Override
	public void getFeesList(final Context context, final ApiCallbackListener<PhoneFee> apiCallbackListener) {

		// Same as getFlowList but on the fees list path.
		ApiClient.get(context, "v2/fees/list", false, "v2/fees/list",
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<PhoneFee>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});

	}

	// 请求获取热词列表
	@Override
	public void getHotwords(final Context context, final ApiCallbackListener<HotWords> apiCallbackListener) {

		// Passes true as the third ApiClient argument, as the two choose-gift calls do; every
		// other request here passes false.
		ApiClient.get(context, "v1/search/hot_word", true, "v1/search/hot_word",
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<HotWords>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});

	}

	@Override
	public void getSignGoodsData(final Context context, String last_id, String size,
			final ApiCallbackListener<ShoppingCityModel> apiCallbackListener) {
		Map<String, String> map = new HashMap<>();
		map.put("last_id", last_id);
		// size "0" is left out; any other value, null included, is put into the map. Example: size
		// "20" sends last_id and size, size "0" sends only last_id.
		if (!"0".equals(size)) {
			map.put("size", size);
		}
		// The full address comes from ApiConfig.buildUrl on the goods-list path.
		ApiClient.postWithUrl(context, "v1/checkin/add", false,
				"v1/point/goodslist", map, ApiConfig.buildUrl("v1/point/goodslist"),
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<ShoppingCityModel>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});

	}
	@Override
	public void payPrepay(final Context context,
			String token, int oid, int channel, final ApiCallbackListener<JSONObject> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		// oid and channel both go out as decimal strings; String.valueOf and +"" produce the same
		// text.
		data.put("oid", oid+"");
		data.put("channel", String.valueOf(channel));
		ApiClient.post2(context, "v1/pay/prepay", false , "v1/pay/prepay", data, new RequestCallback() {
			
			@Override
			public void requestSuccess(JSONObject jsonObject) {
				// The prepay body is forwarded raw with no status check, since the listener is
				// typed on JSONObject.
				apiCallbackListener.onSuccess(jsonObject);
			}
			
			@Override
			public void requestError(RequestError requestError) {
				falure(context, requestError, apiCallbackListener);
			}
		});
	}

	@Override
	public void getMessageList(final Context context, String token, int type, String messageId,
			final ApiCallbackListener<List<Message>> apiCallbackListener) {

		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		data.put("type", type + "");
		// Page size is fixed at 10; last_id is added only for later pages, so a null or empty
		// messageId (TextUtils.isEmpty covers both) asks for the first page.
		data.put("size", 10 + "");
		if (!TextUtils.isEmpty(messageId))
			data.put("last_id", messageId);
		ApiClient.postWithUrl(context, null, false, "v1/message/msgList", data,
				ApiConfig.buildUrl("v1/message/msgList"), new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<List<Message>>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});

	}

	@Override
	public void getMesssageTypeList(final Context context, String token,
			final ApiCallbackListener<List<MessageType>> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		// Only the token is sent; the data array binds to List<MessageType>.
		data.put("token", token);
		ApiClient.postWithUrl(context, null, false, "v1/message/list", data,
				ApiConfig.buildUrl("v1/message/list"), new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<List<MessageType>>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void getOtherEventGoods(final Context context, int event_type, int goods_id, String token,
			final ApiCallbackListener<List<RelationGoods>> apiCallbackListener) {

		Map<String, String> data = new HashMap<>();
		data.put("goods_id", goods_id + "");
		// event_type is sent under the key event_id, and an empty token is left out rather than
		// sent as "".
		data.put("event_id", event_type + "");
		if (!TextUtils.isEmpty(token))
			data.put("token", token);
		ApiClient.postWithUrl(context, null, false, "v1/goods/otherEventGoods", data,
				ApiConfig.buildUrl("v1/goods/otherEventGoods"),
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<List<RelationGoods>>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void getRelationOrderGoods(final Context context, int goods_id,
			final ApiCallbackListener<List<RelationGoods>> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		// Only goods_id is sent; the reply binds to the same List<RelationGoods> type as
		// getOtherEventGoods.
		data.put("goods_id", goods_id + "");
		ApiClient.postWithUrl(context, null, false, "v1/goods/relationOrderGoods", data,
				ApiConfig.buildUrl("v1/goods/relationOrderGoods"),
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<List<RelationGoods>>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});

	}

	@Override
	public void Checkin(final Context context, String token,
			final ApiCallbackListener<ApiResponse> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		ApiClient.postWithUrl(context, "v1/checkin/add", false,
				"v1/checkin/add", data, ApiConfig.buildUrl("v1/checkin/add"),
				new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						// No type argument, so data is not bound to any model class; successForAll
						// passes the whole response on so the listener gets status and msg as
						// well.
						Type type = new TypeToken<ApiResponse>() {
						}.getType();
						successForAll(context, object, type, apiCallbackListener);
					}
				});

	}

	@Override
	public void getChooseGiftItems(final Context context, String token,
			final ApiCallbackListener<ChooseGiftItems> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		if (!TextUtils.isEmpty(token))
			data.put("token", token);

		ApiClient.postWithUrl(context, null, true, "v1/choosegift/getFilterItems", data,
				ApiConfig.buildUrl("v1/choosegift/getFilterItems"), new RequestCallback() {
					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<ChooseGiftItems>>() {
						}.getType();
						// The raw reply is stored before parsing and whatever its status, so a
						// failed or unparsable body is written under CHOOSEGIFTITEMS too.
						GuideStore.getInstance(context).put("CHOOSEGIFTITEMS", object.toString());
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void getChooseGiftResult(final Context context, Map<String, String> data,
			final ApiCallbackListener<ChooseGiftResult> apiCallbackListener) {
		// The filter map is sent as the caller built it; no token or other key is added here.
		ApiClient.postWithUrl(context, null, true, "v1/choosegift/filterGoodsByReceiverInfo", data,
				ApiConfig.buildUrl("v1/choosegift/filterGoodsByReceiverInfo"), new RequestCallback() {
					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<ChooseGiftResult>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void getNoticeImportant(final Context context, String token, String last_id, int type,
			final ApiCallbackListener<NoticeData> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		data.put("type", type + "");
		// The cursor arrives as last_id but goes out under the key last_time, and only when
		// non-empty.
		if (!TextUtils.isEmpty(last_id))
			data.put("last_time", last_id);
		ApiClient.postWithUrl(context, null, false, "v1/Shonglinotice/importantItemsList", data,
				ApiConfig.buildUrl("v1/Shonglinotice/importantItemsList"), new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<NoticeData>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void addCollect(Context ctx, String token, int collect_type, int obj_id,
			ApiCallbackListener<BaseData> callback) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("collect_type", collect_type + "");
		// obj_id is an int here and converted to decimal text.
		map.put("obj_id", obj_id + "");
		ApiClient.post2(ctx, "v1/collect/add", false, "v1/collect/add",
				map, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<BaseData>>() {
						}.getType();
						success(ctx, object, type, callback);
					}

					@Override
					public void requestError(RequestError errorData) {
						falure(ctx, errorData, callback);
					}
				});

	}

	@Override
	public void delCollect(Context ctx, String token, int collect_type, String obj_id,
			ApiCallbackListener<BaseData> callback) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("collect_type", collect_type + "");
		// Unlike addCollect, obj_id is already a String and is sent unchanged.
		map.put("obj_id", obj_id);
		ApiClient.post2(ctx, "v1/collect/del", false, "v1/collect/del",
				map, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<BaseData>>() {
						}.getType();
						success(ctx, object, type, callback);
					}

					@Override
					public void requestError(RequestError errorData) {
						falure(ctx, errorData, callback);
					}
				});
	}

	@Override
	public void getBasketNum(final Context context, String token,
			final ApiCallbackListener<BasketNum> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		// The token is put even when null or empty, unlike getRankList, which leaves an empty
		// token out.
		data.put("token", token);
		ApiClient.post2(context, "v1/gift_basket/num", false, "v1/gift_basket/num",
				data, new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject jsonObject) {
				Type type = new TypeToken<ApiResponse<BasketNum>>() {
				}.getType();
				success(context, jsonObject, type, apiCallbackListener);
			}

			@Override
			public void requestError(RequestError requestError) {
				falure(context, requestError, apiCallbackListener);
			}
		});
	}

	@Override
	public void getRankList(final Context context, String token, int id,
			final ApiCallbackListener<RankList> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		if (!TextUtils.isEmpty(token))
			data.put("token", token);
		// id is sent under the key type.
		data.put("type", id + "");
		ApiClient.post2(context, "v1/top/goods_list", false, "v1/top/goods_list",
				data, new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject jsonObject) {
				Type type = new TypeToken<ApiResponse<RankList>>() {
				}.getType();
				success(context, jsonObject, type, apiCallbackListener);
			}

			@Override
			public void requestError(RequestError requestError) {
				falure(context, requestError, apiCallbackListener);
			}
		});
	}
 
	@Override
	public void getUserInfo(final Context context, String token,
			final ApiCallbackListener<UserInfo> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		ApiClient.post2(context, "v2/user", false, "v2/user", data,
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<UserInfo>>() {
						}.getType();
						success(context, jsonObject, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});
	}

	@Override
	public void getGoodsSpec(final Context context, int goods_id,
			final ApiCallbackListener<List<Spec>> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("goods_id", goods_id + "");
		ApiClient.postWithUrl(context, null, false, "v1/goods/spec", data,
				ApiConfig.buildUrl("v1/goods/spec"), new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject object) {
						// java.util.List is spelled out in full but is the same List as the
						// import, so the type is ApiResponse<List<Spec>>.
						Type type = new TypeToken<ApiResponse<java.util.List<Spec>>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(context, requestError, apiCallbackListener);
					}
				});

	}

	@Override
	public void getGiftServiceList(final Context context, String token, String gpack_id, String package_id,
								   final ApiCallbackListener<Gift> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		// gpack_id goes out under the key ids; package_id is added only when non-empty.
		data.put("ids", gpack_id);
		if (!TextUtils.isEmpty(package_id))
			data.put("package_id", package_id);
		ApiClient.postWithUrl(context, null, false, "v1/giftservice/list", data,
				ApiConfig.buildUrl("v1/giftservice/list"), new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject object) {
				Type type = new TypeToken<ApiResponse<Gift>>() {
				}.getType();
				success(context, object, type, apiCallbackListener);
			}

			@Override
			public void requestError(RequestError requestError) {
				falure(context, requestError, apiCallbackListener);
			}
		});

	}

	@Override
	public void getPackageInfo(final Context context, int package_id, String token,
			final ApiCallbackListener<PackageInfo> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		if (!TextUtils.isEmpty(token))
			data.put("token", token);
		// package_id is always sent as decimal text, while the token is optional.
		data.put("package_id", package_id + "");
		ApiClient.postWithUrl(context, null, false, "v1/package/info", data,
				ApiConfig.buildUrl("v1/package/info"), new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<PackageInfo>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});
	}

	@Override
	public void markImportant(final Context context, String token, int item_id, int is_important,
			final ApiCallbackListener<MarkImportant> apiCallbackListener) {
		// A pending mark request for the same item is cancelled first, so quick toggles of one item
		// only keep the latest call in flight.
		ApiClient.cancelRequests("v1/Shonglinotice/markImportant" + item_id);
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		data.put("item_id", item_id + "");
		data.put("is_important", is_important + "");
		// Only this key carries item_id, so marks on different items do not cancel each other,
		// while the URL is built from the path without the id and every item posts to the same
		// endpoint.
		ApiClient.postWithUrl(context, null, false, "v1/Shonglinotice/markImportant" + item_id, data,
				ApiConfig.buildUrl("v1/Shonglinotice/markImportant"), new RequestCallback() {
					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<MarkImportant>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}
				});

	}

	@Override
	public void SignData(final Context context, String token,
							final ApiCallbackListener<SignModel> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		// The token is optional here; without one the map stays empty.
		if (!TextUtils.isEmpty(token)) {
			data.put("token", token);
		}
		ApiClient.postWithUrl(context, "v1/checkin/list", false,
				"v1/checkin/list", data, ApiConfig.buildUrl("v1/checkin/list"),
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<SignModel>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

				});

	}

	@Override
	public void addNotify(final Context context, String token, int givePointStatus, String mobile,
			final ApiCallbackListener apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		// givePointStatus travels under type and mobile under obj_id.
		data.put("type", givePointStatus + "");
		data.put("obj_id", mobile);
		ApiClient.post2(context, "v1/notify/add", false, "v1/notify/add", data,
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						// With a raw ApiResponse and success, onSuccess gets getData() without any
						// model binding.
						Type type = new TypeToken<ApiResponse>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}
				});

	}

	@Override
	public void pointDetail(final Context context, String token, String type, String last_id,
			final ApiCallbackListener<PointDetailModel> apiCallbackListener) {
		Map<String, String> data = new HashMap<>();
		data.put("token", token);
		data.put("type", type);
		// last_id is put even when null or empty, unlike getMessageList; the page size is fixed at
		// 10.
		data.put("last_id", last_id);
		data.put("size", "10");
		ApiClient.postWithUrl(context, "v1/point/list", false, context,
				data, ApiConfig.buildUrl("v1/point/list"),
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<PointDetailModel>>() {
						}.getType();
						success(context, object, type, apiCallbackListener);
					}

					@Override
					public void requestError(RequestError error) {
						falure(context, error, apiCallbackListener);
					}

				});

	}

	@Override
	public void exchangeCoupon(Context ctx, String token, String code,
			ApiCallbackListener<ApiResponse<BaseData>> callback) {
		Map<String, String> map = new HashMap<>();
		map.put("token", token);
		map.put("code", code);
		ApiClient.post2(ctx, "v1/coupon/exchange_coupon", false,
				"v1/coupon/exchange_coupon", map, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject object) {
						Type type = new TypeToken<ApiResponse<BaseData>>() {
						}.getType();
						// successForAll gives the listener the full ApiResponse<BaseData>,
						// matching its type, so msg is available when the exchange succeeds.
						successForAll(ctx, object, type, callback);
					}

					@Override
					public void requestError(RequestError errorData) {
						falure(ctx, errorData, callback);
					}
				});

	}


	@Override
	public void homeDialog(Context ctx, int is_reg, int last_id, ApiCallbackListener<Ad> callback) {
		Map<String, String> map = new HashMap<>();
		// Both ints go out as decimal strings; this call sends no token.
		map.put("is_reg", is_reg + "");
		map.put("last_id", last_id + "");
		ApiClient.post2(ctx, "v1/common/pop_ad", false, "v1/common/pop_ad",
				map, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject jsonObject) {
						Type type = new TypeToken<ApiResponse<Ad>>() {
						}.getType();
						success(ctx, jsonObject, type, callback);
					}

					@Override
					public void requestError(RequestError requestError) {
						falure(ctx, requestError, callback);
					}
				});
	}


	/**
	 * A failed reply whose data is missing or "": only status and msg are read, so the empty
	 * data is never parsed as the typed payload.
	 */
	static class ApiResponseDataForEmpty {
		/**
		 * Filled by Gson from the reply's status key; keys with no matching field, data among
		 * them, are ignored.
		 */
		private int status;
		/**
		 * Filled from the reply's msg key; stays null when the reply has none.
		 */
		private String msg;

		/**
		 * Copies status and msg into a new ApiResponse and leaves data unset, so both parse
		 * helpers can treat it like a typed reply on their non-200 path.
		 */
		ApiResponse getForApiResponse() {
			ApiResponse response = new ApiResponse();
			response.setStatus(status);
			response.setMsg(msg);
			return response;
		}
	}
}
