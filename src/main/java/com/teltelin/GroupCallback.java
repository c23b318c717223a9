package com.teltelin;

/**
 * Told how a change of a group (GroupService) ended.
 */
public interface GroupCallback {
	void onSuccess(Group updated);

	void onError(int code, String message);
}
