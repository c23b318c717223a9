package com.teltelin.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rich part of a chat message (its "extra"), kept as JSON: {"type": ..., "path": ..., ...}.
 * path is the local file of the media, or of the contact card.
 */
public class ChatItem {

	public String path;

	protected final JSONObject json;

	protected ChatItem(JSONObject json) {
		this.json = json;
		this.path = json.optString("path", null);
	}

	public final String getVcfPath() {
		return path;
	}

	/** A picture that travels with its message (a JPEG, base64); null once kept in a file */
	public final String getPicture() {
		return "image".equals(json.optString("type")) ? json.optString("data", null) : null;
	}

	public final void setPicture(String data) {
		put(json, "data", data);
	}

	public final boolean isPicture() {
		return "image".equals(json.optString("type"));
	}

	/** A video kept in the SDK's content store (content_uuid) until downloaded to path */
	public final boolean isVideo() {
		return "video".equals(json.optString("type"));
	}

	public final String toJson() {
		try {
			json.put("path", path);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/**
	 * The item of a message extra by its type: sticker, vcf, location, else a plain media item.
	 * Null when the extra is missing or no JSON.
	 */
	public static ChatItem parse(String extra) {
		if (extra == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(extra);
			String type = json.optString("type");
			if ("sticker".equals(type)) {
				return new StickerChatItem(json);
			} else if ("vcf".equals(type)) {
				return new VcfChatItem(json);
			} else if ("location".equals(type)) {
				return new LocationChatItem(json);
			}
			return new ChatItem(json);
		} catch (JSONException e) {
			return null;
		}
	}

	static JSONObject create(String type) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
