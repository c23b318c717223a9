package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.List;

/**
 * 
 * The service intended for group operations.
 * 
 */
public interface IKandyGroupService {

	/**
	 * Add {@link KandyRecord}(s) into a Group with captured groupId.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param participants
	 *            The list of {@link KandyRecord }(s) to be added into a group as participants
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void addParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

	/**
	 * Create a new group with a list of IDs. The user who initiates the call
	 * will be an admin.
	 * 
	 * @param params
	 *            The {@link KandyGroupParams} of the new group.
	 * @param listener
	 *            {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void createGroup(KandyGroupParams params, KandyGroupResponseListener listener);

	/**
	 * Destroy the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void destroyGroup(KandyRecord groupId, KandyResponseListener listener);

	/**
	 * Download image for group. At the end, the downloaded image is set to the
	 * {@link KandyGroup}.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyResponseProgressListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener listener);

	/**
	 * Download small size of image of group. At the end, the result image is set to the
	 * {@link KandyGroup}.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param thumbnailSize
	 *            The small sized of image.
	 * @param listener
	 *            The {@link KandyResponseProgressListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize,
			KandyResponseProgressListener listener);

	/**
	 * Get group by the groupId.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void getGroupById(KandyRecord groupId, KandyGroupResponseListener listener);

	/**
	 * Return the user's groups. If no groups are found, the method returns null
	 * for groups in {@link KandyGroupsResponseListener#onRequestSucceded(List)}
	 * 
	 * @param listener
	 *            The {@link KandyGroupsResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void getMyGroups(KandyGroupsResponseListener listener);

	/**
	 * Return settings set for group service. Cannot be null.
	 *
	 * @return Settings for group service
	 */
	KandyGroupSettings getSettings();

	/**
	 * Leave group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void leaveGroup(KandyRecord groupId, KandyResponseListener listener);

	/**
	 * Mute the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void muteGroup(KandyRecord groupId, KandyGroupResponseListener listener);

	/**
	 * Mute participants in the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void muteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

	/**
	 * Register a {@link KandyGroupServiceNotificationListener} to start
	 * receiving the group notifications sent from the Kandy Cloud and intended
	 * to the user. The listener overrides methods for various notification types:
	 * {@link KandyGroupServiceNotificationListener#onGroupUpdated(IKandyGroupUpdated)},
	 * {@link KandyGroupServiceNotificationListener#onGroupDestroyed(IKandyGroupDestroyed)},
	 * {@link KandyGroupServiceNotificationListener#onParticipantJoined(IKandyGroupParticipantJoined)},
	 * {@link KandyGroupServiceNotificationListener#onParticipantKicked(IKandyGroupParticipantKicked)},
	 * {@link KandyGroupServiceNotificationListener#onParticipantLeft(IKandyGroupParticipantLeft)}.
	 * 
	 * @param listener
	 *            The listener object with implemented methods that will be
	 *            notified on every notification from the server.
	 */
	void registerNotificationListener(KandyGroupServiceNotificationListener listener);

	/**
	 * Remove the group image.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener listener);

	/**
	 * Remove participants from the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void removeParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

	/**
	 * Unmute the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener listener);

	/**
	 * Unmute participants in the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants, KandyGroupResponseListener listener);

	/**
	 * Unregister the notification listener.
	 * 
	 * @param listener
	 *            The listener object that was registered via the
	 *            {@link #registerNotificationListener} method.
	 */
	void unregisterNotificationListener(KandyGroupServiceNotificationListener listener);

	/**
	 * Update the group.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param groupParams
	 *            The {@link KandyGroupParams} to be updated with.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void updateGroup(KandyRecord groupId, KandyGroupParams groupParams, KandyGroupResponseListener listener);

	/**
	 * Update the group image.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void updateGroupImage(KandyRecord groupId, Uri imageURI, KandyGroupResponseListener listener);

	/**
	 * Update the group name.
	 * 
	 * @param groupId
	 *            The appropriate group id.
	 * @param listener
	 *            The {@link KandyGroupResponseListener}, cannot be null. This
	 *            listener gets implemented upon clients preference.
	 */
	void updateGroupName(KandyRecord groupId, String newName, KandyGroupResponseListener listener);
}
