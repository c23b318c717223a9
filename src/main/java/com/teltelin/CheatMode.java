package com.teltelin;

import com.teltelin.config.FeatureFlags;

/**
 * Test user ids (flag registration_cheatModeUserIds) whose registration request is not sent.
 * With the flag empty, as shipped, no user id is one.
 */
public final class CheatMode {

	private CheatMode() {
	}

	public static boolean isActivated(String userId) {
		return userId != null && FeatureFlags.getStringList("registration_cheatModeUserIds").contains(userId);
	}
}
