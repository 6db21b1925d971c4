/*
 * Turns a scene link on either shop host into a wiki page link for that scene id. The base comes
 * from the saved settings of the database manager, or the default wiki page when none is set.
 */
package com.dorvevik.mind.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.IDatabaseManager;

public class WikiLinkUtils {

	public static String resolveWikiUrl(String url,
			IDatabaseManager databaseManager) {
		if (null == databaseManager || TextUtils.isEmpty(url)) {
			return null;
		}

		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String lastPathSegment = uri.getLastPathSegment();
		String sceneId = uri.getQueryParameter("id");

		// Only a numeric id on a path ending in scene qualifies; anything else gives null.
		if (("wechat.shop.example".equals(host)
				|| "test.wechat.shop.example".equals(host))
				&& "scene".equals(lastPathSegment)
				&& null != sceneId && TextUtils.isDigitsOnly(sceneId)) {
			DBLinkManWithRemark remark = databaseManager.getSettingInfo();
			if (null == remark || TextUtils.isEmpty(remark.getSaveType())) {
				return "http://wechat.shop.example/app/birthdayWiki?id="
						+ sceneId;
			} else {
				// The saved type is used as the base URL: base "x" with id 7 gives "x?id=7".
				return remark.getSaveType() + "?id=" + sceneId;
			}
		}

		return null;
	}
}
