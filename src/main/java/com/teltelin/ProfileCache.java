package com.teltelin;

/**
 * Holds the profile of the user during registration and activation; TeltelinApplication drops it on exit.
 */
public final class ProfileCache {
	private final UserProfile profile = new UserProfile();
	private RegistrationState registrationState = new RegistrationState();
	private final LandlineProcess landlineProcess = new LandlineProcess();

	public UserProfile getUserProfile() {
		return profile;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public RegistrationState getRegistrationState() {
		return registrationState;
	}

	/** A new registration starts from a new state. */
	public void setRegistrationState(RegistrationState state) {
		registrationState = state;
	}

	public LandlineProcess getLandlineProcess() {
		return landlineProcess;
	}
}
