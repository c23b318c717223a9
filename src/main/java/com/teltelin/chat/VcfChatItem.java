package com.teltelin.chat;

import org.json.JSONObject;

/**
 * A contact card sent in a chat; contactId is the sender's address book id, "-1" when unknown
 */
public final class VcfChatItem extends ChatItem {

	VcfChatItem(JSONObject json) {
		super(json);
	}

	public VcfChatItem(String contactId, String displayName, String vcfPath) {
		super(put(put(create("vcf"), "contactId", contactId), "displayName", displayName));
		path = vcfPath;
	}

	public String getContactId() {
		return json.optString("contactId", "-1");
	}

	public String getDisplayName() {
		return json.optString("displayName", null);
	}

	/** The card itself (vCard text), which travels with the message; null once kept in a file */
	public String getCard() {
		return json.optString("card", null);
	}

	public void setCard(String card) {
		put(json, "card", card);
	}
}
