package com.teltelin;

/**
 * Told how a group request (GroupService) ended.
 */
public interface GroupResponseListener {
	void onRequestSucceeded(ChatGroup group);

	void onRequestFailed(int responseCode, String error);
}
