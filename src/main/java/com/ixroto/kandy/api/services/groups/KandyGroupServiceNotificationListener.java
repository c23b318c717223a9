package com.ixroto.kandy.api.services.groups;

/**
 * Receives group events pushed by the server after registerNotificationListener is called. Each
 * event carries its group id through IKandyGroupMessage. By the comments below, onGroupDestroyed
 * carries no condition on membership, while the other four fire only while the user is still in
 * the group. Implementers must supply all five methods, even if some of them are empty.
 */
public interface KandyGroupServiceNotificationListener {

	/**
	 * Receiving this callback means the group has been updated by some user.
	 * This method invokes only if the user hasn't left or has not been booted
	 * from the group.
	 * 
	 * @param groupUpdatedInfo
	 *            The group update object that contains image, name, ID, invitee
	 *            (person who added the user to the group), creation date.
	 */
	void onGroupUpdated(IKandyGroupUpdated groupUpdatedInfo);

	/**
	 * Receiving this callback means the group has been deleted. After the
	 * deletion, the group data is deleted from the server.
	 * 
	 * @param groupDestroyedInfo
	 *            The group destroy object that contains ID, eraser (person who
	 *            deleted the group).
	 */
	void onGroupDestroyed(IKandyGroupDestroyed groupDestroyedInfo);

	/**
	 * Receiving this callback means some user(s) have been added to the group.
	 * This method invokes only if the user hasn't left or has not been booted
	 * from the group.
	 * 
	 * @param groupParticipantJoinedInfo
	 *            The group join-ms object that contains ID, invitee (person who
	 *            added the user to the group).
	 */
	void onParticipantJoined(IKandyGroupParticipantJoined groupParticipantJoinedInfo);

	/**
	 * Receiving this callback means some user(s) have been removed from the
	 * group (by the admin or owner). This method invokes only if the user hasn't
	 * left or has not been booted from the group.
	 * 
	 * @param groupParticipantKickedInfo
	 *            The group booted-ms object that contains ID, kicker (person
	 *            who removed the user from the group).
	 */
	void onParticipantKicked(IKandyGroupParticipantKicked groupParticipantKickedInfo);

	/**
	 * Receiving this callback means some user has left the group. This method
	 * invokes only if the user hasn't left or has not been booted from the
	 * group.
	 * 
	 * @param groupParticipantLeftInfo
	 *            The group leave-ms object that contains ID, leaver (the user
	 *            who left the group).
	 */
	void onParticipantLeft(IKandyGroupParticipantLeft groupParticipantLeftInfo);
}
