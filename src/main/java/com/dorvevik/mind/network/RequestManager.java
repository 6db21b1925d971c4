/*
 * Builds JSON requests and sends them all through one static queue created from the application
 * instance. Each get/post variant wraps the caller's RequestListener in a success callback and an
 * error callback, sets a DefaultRetryPolicy of 20000 ms with one retry and multiplier 1.0, and
 * hands the request to addRequest. Most variants also resolve a relative path against the API base
 * URL and add a User-Agent header that describes the device and app build. Requests given a tag
 * can later be dropped together with cancelAll.
 */
package com.dorvevik.mind.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.network.volley.AuthFailureError;
import com.dorvevik.mind.network.volley.DefaultRetryPolicy;
import com.dorvevik.mind.network.volley.Request;
import com.dorvevik.mind.network.volley.RequestQueue;
import com.dorvevik.mind.network.volley.Response;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.network.volley.toolbox.JsonObjectRequest;
import com.dorvevik.mind.network.volley.toolbox.Volley;
import com.dorvevik.mind.util.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers that build requests and send them all through one shared queue. Relative URLs are
 * prefixed with the API base URL (ApiConfig.getBaseUrl()).
 */
public class RequestManager {
	
	/**
	 * Created once, when the class is first loaded, and shared by every method here, so every
	 * request and every cancelAll call goes to the same queue.
	 */
	public static RequestQueue mRequestQueue = Volley.newRequestQueue(MindApplication.getInstance());

    private RequestManager() {}
	/**
	 * Convenience overload that passes null params to the six-argument get.
	 */
	public static void get(final Context context, String url, Boolean ShouldCache, Object tag,
			RequestListener listener) {
		get(context, url,ShouldCache, tag, null, listener);
	}
	
	public static void get(final Context context, String url,Boolean ShouldCache, Object tag,
			final Map<String, String> params, RequestListener listener) {

		// The anonymous subclass captures context, so the User-Agent string is built when the
		// queue asks for headers, not when get is called.
		NormalRequest request = new NormalRequest(Request.Method.GET,
				getAbsoluteUrl(url),  responseListener(listener), responseError(listener),
				params) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				String version = getHandSetInfo(context);  
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", version);
				return headers;
			}
		};
		// ShouldCache must be non-null, because it is unboxed into the setter's primitive
		// argument.
		request.setShouldCache(ShouldCache);
		// set retry policy(20 seconds timeout)
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		addRequest(request, tag);
	}
	
	/**
	 * The url is used as given, with no base URL and no custom User-Agent.
	 */
	public static void getExternal(Context context, String url, Object tag,
			RequestListener listener) {
		// Uses the stock JsonObjectRequest instead of NormalRequest, so no parameter map is
		// attached.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url,  responseListener(listener), responseError(listener));
		// set retry policy(20 seconds timeout)
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		addRequest(request, tag);
	}
	
	public static void post(final Context context, String url,Boolean ShouldCache, Object tag,
			RequestListener listener) {
		post(context, url,ShouldCache, tag, null, listener);
	}
	
	/**
	 * Each value is URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c". Null values are left
	 * out.
	 */
	public static void post(final Context context, String url,Boolean ShouldCache, Object tag,
			Map<String, String> params, RequestListener listener) {
		
		// Encoding runs before the request is built. If URLEncoder throws, the empty catch keeps
		// the entries already encoded, and the request is sent with only those.
		Map<String, String> urlEncodeParams = new HashMap<String, String>();
		try {
			if (params != null)
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String key = entry.getKey();
					if (entry.getValue() == null) {
						continue;
					}
					urlEncodeParams.put(key, URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
		} catch (Exception e) {
		}
		
		NormalRequest request = new NormalRequest(Request.Method.POST,
				getAbsoluteUrl(url), responseListener(listener), responseError(listener), urlEncodeParams) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				String version = getHandSetInfo(context);  
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", version);
				return headers;
			}
		};
		request.setShouldCache(ShouldCache);
		// set retry policy(20 seconds timeout)
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		addRequest(request, tag);
	}
	/**
	 * Like post, but a value may also be an array, a List or an Integer.
	 */
	public static void postArray(final Context context, String url,Boolean ShouldCache, Object tag,
			Map<String, Object> params, RequestListener listener) {
		
		// Flattens each value into one encoded string. An int[] or String[] is joined with commas,
		// so new int[]{1, 2, 3} gives "1,2,3". A String or Integer is encoded on its own. A List
		// is joined only when its first element is a String or an Integer. Null values, empty
		// arrays and empty lists are left out, and a value of any other type is dropped.
		Map<String, String> urlEncodeParams = new HashMap<String, String>();
		try {
			if (params != null)
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();//得到各个key对应的value
					if (value==null) {
						continue;
					}
					if(value instanceof int[]){
						if (((int[])value).length==0) {
							continue;
						}
						StringBuffer buffer = new StringBuffer("");
						for (int i=0; i<((int[])value).length; i++) {
							buffer.append(URLEncoder.encode(((int[])value)[i]+"", "UTF-8"));
							buffer.append(",");
						}
						if (buffer.length()>0) {
							// Removes the comma appended after the last element.
							buffer.deleteCharAt(buffer.length()-1);
						}
						urlEncodeParams.put(key, buffer.toString());
					}else if (value instanceof String[]) {
						if (((String[])value).length==0) {
							continue;
						}
						StringBuffer buffer = new StringBuffer();
						for (int i=0; i<((String[])value).length; i++) {
							buffer.append(URLEncoder.encode(((String[])value)[i]+"", "UTF-8"));
							buffer.append(",");
						}
						if (buffer.length()>0) {
							buffer.deleteCharAt(buffer.length()-1);	
						}
						urlEncodeParams.put(key, buffer.toString());
					}else if(value instanceof String){
						urlEncodeParams.put(key, URLEncoder.encode((String)value, "UTF-8"));
					}else if(value instanceof Integer){
						urlEncodeParams.put(key, URLEncoder.encode(((Integer)value)+"", "UTF-8"));
					}else if(value instanceof List ){
						if (value==null) {
							continue;
						}
						if (((List<?>)value).size()==0) {
							continue;
						}
						// The element type is chosen from get(0) alone. Inside the loop, null and
						// empty strings are skipped.
						if (((List<?>)value).get(0)!=null && ((List<?>)value).get(0) instanceof String) {
							StringBuffer buffer = new StringBuffer("");
							for (int i=0; i<((List<String>)value).size(); i++) {
								if (((List<String>)value).get(i)!=null && !TextUtils.isEmpty(((List<String>)value).get(i))) {
									buffer.append(URLEncoder.encode(((List<String>)value).get(i), "UTF-8"));
									buffer.append(",");
								}
							}
							// If every entry was skipped, the key is left out instead of being
							// sent empty.
							if (buffer.length()==0) {
								continue;
							}
							urlEncodeParams.put(key, buffer.toString());
						}else if (((List<?>)value).get(0)!=null && ((List<?>)value).get(0) instanceof Integer) {
							StringBuffer buffer = new StringBuffer("");
							for (int i=0; i<((List<?>)value).size(); i++) {
								if (((List<?>)value).get(i)!=null) {
									Integer s = ((List<Integer>)value).get(i);
									if (s!=null) {
										buffer.append(URLEncoder.encode(""+s, "UTF-8"));
										buffer.append(",");
									}
								}
							}
							if (buffer.length()==0) {
								continue;
							}
							urlEncodeParams.put(key, buffer.toString());
						}
					}
				}
		} catch (Exception e) {
		}
		
		NormalRequest request = new NormalRequest(Request.Method.POST,
				getAbsoluteUrl(url), responseListener(listener), responseError(listener), urlEncodeParams) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				String version = getHandSetInfo(context);  
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", version);
				return headers;
			}
		};
		request.setShouldCache(ShouldCache);
		// set retry policy(20 seconds timeout)
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		addRequest(request, tag);
	}
	
	/**
	 * The url gets no base URL prefix, the params are not encoded, and no custom User-Agent is
	 * set.
	 */
	public static void postAbsoluteUrl(final Context context, String url, Boolean ShouldCache, Object tag,
			Map<String, String> params, RequestListener listener) {

		NormalRequest request = new NormalRequest(Request.Method.POST,
				url, responseListener(listener), responseError(listener), params);
		request.setShouldCache(ShouldCache);
		// set retry policy(20 seconds timeout)
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		addRequest(request, tag);
	}
	
	/**
	 * Plain concatenation. The base URL already ends with "/", so relativeUrl should not start with
	 * one.
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		return ApiConfig.getBaseUrl() + relativeUrl;
	}

	/**
	 * A null tag leaves the request untagged, so no cancelAll call can reach it.
	 */
	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	/**
	 * Volley's queue matches tags by identity, so pass the same object that was given to
	 * addRequest.
	 */
	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	/**
	 * Logs the response text split at its midpoint over two lines, then forwards it to
	 * requestSuccess. For example, a 10-character body logs characters 0-4 and then 5-9. The
	 * listener must be non-null, because it is called without a check.
	 */
	protected static Response.Listener<JSONObject> responseListener(final RequestListener listener) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("zb", "返回数据->"+response.toString().substring(0, response.toString().length()/2));
				Log.e("zb", "数据->"+response.toString().substring(response.toString().length()/2, response.toString().length()));
				listener.requestSuccess(response);
			}
		};
	}
	/**
	 * Passes the raw VolleyError on, so callers can turn it into a user message with
	 * VolleyErrorHelper.getMessage.
	 */
	protected static Response.ErrorListener responseError(final RequestListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.requestError(error);
			}
		};
		
	}
	/** 
	 * 获取手机的一些信息 
	 * @param context 
	 * @return
	 */
	private static String getHandSetInfo(Context context){  
	    // Joins the fields with semicolons in this order: a fixed platform label, the device
	    // model, the SDK level, the OS release, the app versionCode and the value of
	    // Tools.getChannelName.
	    String version_name = getVersion(context);  
	    String handSetInfo =  
	            "手机型号:android;" +   
	            Build.MODEL +  
	            ";SDK版本:" +  
	            Build.VERSION.SDK +  	   
	            ";系统版本:" +  
	            Build.VERSION.RELEASE+";"+version_name+";"
	                +Tools.getChannelName(context);
	    return handSetInfo;  
	}  
	/**
	 * 获取版本号
	 * @param context
	 * @return
	 */
	private static String getVersion(Context context) {
		// Returns versionCode as text, so 12 becomes "12". If the package lookup throws, it
		// returns null, and the caller concatenates that into the header as it is.
		String version = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = String.valueOf(packInfo.versionCode);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return version;
		}
	}
}
