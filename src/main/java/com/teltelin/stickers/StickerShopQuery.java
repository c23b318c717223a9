package com.teltelin.stickers;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query of the stickers shop page: the same user fields as the stickers server request, so that
 * the shop can hand back the access token with each download link.
 */
public final class StickerShopQuery extends ValidationRequest {

	public final Map<String, String> getParameters() {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		JSONObject json = toJson();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			parameters.put(key, json.optString(key));
		}
		return parameters;
	}

	public static String toQueryString(Map<String, String> parameters) {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}
}
