/*
 * Builds a FullProfile from the devices reply: RestRequest runs the GET and calls onResult or
 * onError on the main thread, and this class turns the devices array into ContactData entries
 * paired with the session's user.
 */
package com.teltelin.contacts.request;

import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.contacts.ContactData;
import com.teltelin.contacts.FullProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile: the Kandy user and the devices the services host lists
 * (GET /users/devices -> devices[{id, displayName}])
 */
public final class FullProfileRequest extends RestRequest {

	private final FullProfileCallback callback;

	public FullProfileRequest(FullProfileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String getPath() {
		return "/users/devices";
	}

	@Override
	protected void onResult(JSONObject result) {
		List<ContactData> devices = new ArrayList<ContactData>();
		JSONArray array = result.optJSONArray("devices");
		// A reply without a devices array gives an empty list, which makes FullProfile.isEnabled
		// false.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject device = array.optJSONObject(i);
			// optString gives an empty string for a missing id or displayName.
			devices.add(new ContactData(device.optString("id"), device.optString("displayName")));
		}
		KandyUser user = KandyCore.getInstance().getSession().getKandyUser();
		callback.onResult(new FullProfile(user, devices));
	}

	@Override
	protected void onError(int code, String message) {
		callback.onError(code, message);
	}
}
