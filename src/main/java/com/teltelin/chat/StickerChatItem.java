package com.teltelin.chat;

import org.json.JSONObject;

/**
 * A sticker sent in a chat: its package, id and server file name
 */
public final class StickerChatItem extends ChatItem {

	StickerChatItem(JSONObject json) {
		super(json);
	}

	public StickerChatItem(String packageId, String stickerId, String url) {
		super(put(put(put(create("sticker"), "packageId", packageId), "stickerId", stickerId), "url", url));
	}

	public String getPackageId() {
		return json.optString("packageId", null);
	}

	public String getStickerId() {
		return json.optString("stickerId", null);
	}

	public String getUrl() {
		return json.optString("url", null);
	}
}
