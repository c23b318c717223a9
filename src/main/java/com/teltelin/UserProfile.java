package com.teltelin;

/**
 * The credentials and names of the user being registered or activated, as the registration server returned
 * them; saveUserDataAfterActivation stores them.
 */
public final class UserProfile {
	private String userName;
	private String password;
	private String nickname;
	public String userId;
	public String token;
	public String billingUsername;
	public String billingPassword;
	/** The session the activation response opened. */
	public String sessionToken;
	public String sessionSecret;
	/** What the activation response adds about the account. */
	public String activationData;
	public String activationDetails;

	public String getUsername() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** The user id the activation answers is the user name the app logs in with. */
	public String getUserId() {
		return userName;
	}

	public void setUserId(String userId) {
		this.userName = userId;
	}

	/** The buddy list holds at least one teltelin user. */
	public boolean hasFriends() {
		BuddyListApi buddyList = TeltelinApplication.getInstance().getBuddyListManager();
		return buddyList != null && !buddyList.getBuddies().isEmpty();
	}
}
