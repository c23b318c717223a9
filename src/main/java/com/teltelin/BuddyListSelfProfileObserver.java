/*
 * Stores the user's own profile details from the server in a file, keeps them on the buddy list
 * and then tells its listeners. The file path is chosen on the first message, saved in the
 * preferences and reused for every later message.
 */
package com.teltelin;

import android.content.SharedPreferences;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.SelfProfileInformationMessage;
import com.teltelin.comm.message.ProfileDetails;
import com.teltelin.logging.Logger;
import com.teltelin.util.Serializer;

import java.io.File;

/**
 * SELF_PROFILE_INFORMATION_MESSAGE: the user's profile details (user and group name); they are kept in the profile details file and the
 * listeners are told.
 */
final class BuddyListSelfProfileObserver implements MessageObserver {
	private final BuddyList buddyList;

	BuddyListSelfProfileObserver(BuddyList buddyList) {
		this.buddyList = buddyList;
	}

	@Override
	public void onMessage(Message2 message) {
		ProfileDetails details = ((SelfProfileInformationMessage) message).getProfileDetails();
		TeltelinApplication app = TeltelinApplication.getInstance();
		SharedPreferences prefs = app.getPreferences();
		String path = prefs.getString("user_profile_details_path", null);
		// The first message puts the path under the app's files directory and commits it before
		// the file is written.
		if (path == null) {
			path = new File(app.getAppContext().getFilesDir(), "profile_details").getPath();
			prefs.edit().putString("user_profile_details_path", path).commit();
		}
		// A failed write is only logged: the buddy list still takes the details and the listeners
		// are told.
		if (!Serializer.writeObject(path, details)) {
			Logger.error("BuddyList:selfProfile could not store the profile details");
		}
		buddyList.profile = details;
		buddyList.notifySelfProfileMessage();
	}
}
