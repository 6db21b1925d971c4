/*
 * Reads hosts, last segments and query values from URIs with null-safe wrappers, rebuilds a URL
 * with one query parameter moved and replaced, and sorts shop links into types. getUrlType drives
 * isArticleUrl and isSceneGiftUrl. isAppHostUrl decides whether a link belongs to the two shop
 * hosts, and isNativeUrl adds the app=1 test.
 */
package com.dorvevik.mind.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UriUtils {

	public static String getLastSegment(Uri uri) {
		return null == uri ? null : uri.getLastPathSegment();
	}

	public static String getQueryParam(Uri uri, String name) {
		return null == uri || TextUtils.isEmpty(name) ? null : uri
				.getQueryParameter(name);
	}

	public static String getHost(String uri) {
		Uri parsedUri = parseUri(uri);
		return null == parsedUri ? null : parsedUri.getHost();
	}

	public static String getQueryParam(String uri, String name) {
		Uri parsedUri = parseUri(uri);
		return null == parsedUri || TextUtils.isEmpty(name) ? null
				: parsedUri.getQueryParameter(name);
	}

	public static String replaceQueryParam(String url, String name,
			String replacement) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		List<String> pathSegments = uri.getPathSegments();

		Set<String> queryParamNames = uri.getQueryParameterNames();

		Uri hostUri = new Uri.Builder()
				.scheme(TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme())
				.encodedAuthority(uri.getEncodedAuthority()).build();
		Uri.Builder builder = hostUri.buildUpon();

		Iterator<String> segmentIterator = pathSegments.iterator();
		while (segmentIterator.hasNext()) {
			builder.appendEncodedPath(segmentIterator.next());
		}

		boolean remove = false;

		Iterator<String> nameIterator = queryParamNames.iterator();
		while (nameIterator.hasNext()) {
			String queryParamName = nameIterator.next();
			if (!name.equals(queryParamName)) {
				builder.appendQueryParameter(queryParamName,
						uri.getQueryParameter(queryParamName));
			} else {
				remove = true;
			}
		}

		String newUri = builder.build().toString();

		if (!newUri.contains("://")) {
			newUri = "http://" + newUri;
		}

		if (remove) {
			// With no other parameters left, the builder wrote no "?", so the replacement opens
			// the query itself.
			newUri += (queryParamNames.size() > 1 ? "&" : "?") + name + "=" + replacement;
		}
		return newUri;
	}

	public static Uri parseUri(String uri) {
		return null == uri ? null : Uri.parse(uri);
	}

	public static boolean isAppHostUrl(String url) {
		boolean result = false;

		if (!TextUtils.isEmpty(url)) {
			getQueryParam(url, "app");

			String host = getHost(url);

			if ("wechat.shop.example".equals(host)
					|| "test.wechat.shop.example".equals(host)) {
				result = true;
			}
		}

		return result;
	}

	public static boolean isKslShareConfig(String url) {
		if (!TextUtils.isEmpty(url)) {
			String query = getQueryParam(parseUri(url), "share_config");
			return "ksl".equals(query);
		}

		return false;
	}

	public static int getUrlType(String url) {
		// -1 for other links; for the shop hosts, the last segment gives 1 for article_item and 2
		// for goods_item. A scene segment gives 3 only when the whole URL contains giftremind.
		int type = -1;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = parseUri(url);
			if (isAppHostUrl(url)) {
				String segment = getLastSegment(uri);
				if (!TextUtils.isEmpty(segment)) {
					switch (segment) {
					case "goods_item":
						type = 2;
						break;
					case "article_item":
						type = 1;
						break;
					case "scene":
						if (url.contains("giftremind")) {
							type = 3;
						}
						break;
					default:

						break;
					}
				}
			}
		}
		return type;
	}

	public static boolean isArticleUrl(String url) {
		return getUrlType(url) == 1;
	}

	public static boolean isSceneGiftUrl(String url) {
		return getUrlType(url) == 3;
	}

	/**
	 * A link that opens a native screen: the shop host with the query app=1 (see
	 * BaseFragmentActivity.nativeActivity).
	 */
	public static boolean isNativeUrl(String url) {
		return isAppHostUrl(url) && "1".equals(getQueryParam(url, "app"));
	}

	public static boolean isGiftYouUrl(String url) {
		return isNativeUrl(url);
	}
}
