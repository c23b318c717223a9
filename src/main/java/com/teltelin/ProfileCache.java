package com.teltelin;

/**
 * Holds the profile of the user during registration and activation; TeltelinApplication drops it on exit.
 */
public final class ProfileCache {
	private final UserProfile profile = new UserProfile();

	public UserProfile getUserProfile() {
		return profile;
	}

	public UserProfile getProfile() {
		return profile;
	}
}
