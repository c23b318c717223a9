/*
 * Stand-in for the in-app billing helper's SkuDetails (com.billing.store.iab.util, outside code of
 * a billing service, not served by a registry): the details of one store product, read from the
 * product JSON the store returns. It holds no purchase state; nothing here is ever paid.
 */
package com.billing.store.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String itemType;
	private final String json;
	private final String sku;
	private final String type;
	private final String price;
	private final String title;
	private final String description;
	private final String imageUrl;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		this.json = jsonSkuDetails;
		JSONObject o = new JSONObject(jsonSkuDetails);
		sku = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
		imageUrl = o.optString("imageUrl", null);
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The product's picture, when the product JSON has one (null otherwise). */
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
