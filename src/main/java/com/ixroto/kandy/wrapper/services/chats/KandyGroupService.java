/*
 * Forwards each group operation to the group chat service reached through KandyCore routing. These
 * cover creating, updating, destroying, leaving and fetching groups, managing and muting
 * participants, and handling the group image and notification listeners. Each method passes its
 * arguments through as given, except downloadGroupImage, which adds a fixed true argument. Results
 * and errors reach the caller only through the supplied listeners or return values, and the class
 * keeps no state apart from its lazily created singleton.
 */
package com.ixroto.kandy.wrapper.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public class KandyGroupService implements IKandyGroupService {
	
	private final static String TAG = KandyGroupService.class.getSimpleName();

	private static KandyGroupService sInstance = null;

	/**
	 * This Constructor is intentionally private since only one instance of this
	 * should exist
	 */
	private KandyGroupService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}


	/**
	 * Synchronized so concurrent first calls still create a single instance; later calls just
	 * return the stored one.
	 */
	public synchronized static KandyGroupService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyGroupService();
		}
		return sInstance;
	}



	// ---------------------------------------Methods implementations------------------------------------

	@Override
	public void addParticipants(KandyRecord groupId, List<KandyRecord> participants,
			KandyGroupResponseListener responseListener) {
		// addParticipants, removeParticipants, muteParticipants and unmuteParticipants all take
		// the group's KandyRecord plus a participant list and report through a
		// KandyGroupResponseListener.
		KandyCore.getInstance().getRouting().getGroupChatService().addParticipants(groupId, participants, responseListener);
	}

	
	@Override
	public void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().createGroup(groupParams, responseListener);
	}
	
	
	@Override
	public void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener) {
		// destroyGroup and leaveGroup report through a plain KandyResponseListener, unlike most
		// group methods, which use KandyGroupResponseListener.
		KandyCore.getInstance().getRouting().getGroupChatService().destroyGroup(groupId, responseListener);
	}
	
	
	@Override
	public void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener progressListener) {
		// The second argument to the core call is fixed at true, so callers of this method cannot
		// choose that option; the thumbnail variant below takes a KandyThumbnailSize instead and
		// has no such flag.
		KandyCore.getInstance().getRouting().getGroupChatService().downloadGroupImage(groupId, true, progressListener);
	}

	
	@Override
	public void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, 
			KandyResponseProgressListener progressListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().downloadGroupImageThumbnail(groupId, thumbnailSize, progressListener);
	}


	@Override
	public void getGroupById(KandyRecord groupId, KandyGroupResponseListener responseListener) {
		// getGroupById and the other single-group methods identify the group by its KandyRecord,
		// the same type used for participants.
		KandyCore.getInstance().getRouting().getGroupChatService().getGroupById(groupId, responseListener);
	}


	@Override
	public void getMyGroups(KandyGroupsResponseListener responseListener) {
		// getMyGroups takes no group id and reports through KandyGroupsResponseListener rather
		// than KandyGroupResponseListener.
		KandyCore.getInstance().getRouting().getGroupChatService().getMyGroups(responseListener);
	}


	@Override
	public KandyGroupSettings getSettings() {
		return KandyCore.getInstance().getRouting().getGroupChatService().getSettings();
	}
	

	@Override
	public void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().leaveGroup(groupId, responseListener);
	}


	@Override
	public void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
		// muteGroup and unmuteGroup act on the whole group, while muteParticipants and
		// unmuteParticipants act only on the listed members.
		KandyCore.getInstance().getRouting().getGroupChatService().muteGroup(groupId, responseListener);
	}
	

	@Override
	public void muteParticipants(KandyRecord groupId, List<KandyRecord> participants,
			KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().muteParticipants(groupId, participants, responseListener);
	}


	@Override
	public void registerNotificationListener(KandyGroupServiceNotificationListener listener) {
		// Registration and unregisterNotificationListener below both forward to the core group
		// chat service with the listener unchanged.
		KandyCore.getInstance().getRouting().getGroupChatService().registerNotificationListener(listener);
	}

	
	@Override
	public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().removeGroupImage(groupId, responseListener);
	}

	
	@Override
	public void removeParticipants(KandyRecord groupId, List<KandyRecord> participants,
			KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().removeParticipants(groupId, participants, responseListener);
	}
	
	
	@Override
	public void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().unmuteGroup(groupId, responseListener);
	}
	

	@Override
	public void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants,
			KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().unmuteParticipants(groupId, participants, responseListener);
	}
	

	@Override
	public void unregisterNotificationListener(KandyGroupServiceNotificationListener listener) {
		KandyCore.getInstance().getRouting().getGroupChatService().unregisterNotificationListener(listener);
	}
	

	@Override
	public void updateGroup(KandyRecord groupId, KandyGroupParams groupParams,
			KandyGroupResponseListener responseListener) {
		// updateGroup takes a whole KandyGroupParams, while updateGroupName and updateGroupImage
		// each pass a single value through their own core calls.
		KandyCore.getInstance().getRouting().getGroupChatService().updateGroup(groupId, groupParams, responseListener);
	}
	

	@Override
	public void updateGroupImage(KandyRecord groupId, Uri groupImageUri, KandyGroupResponseListener responseListener) {
		// The image Uri is handed to the core as given; removeGroupImage is the separate call for
		// clearing it.
		KandyCore.getInstance().getRouting().getGroupChatService().updateGroupImage(groupId, groupImageUri, responseListener);
		
	}
	

	@Override
	public void updateGroupName(KandyRecord groupId, String groupName, KandyGroupResponseListener responseListener) {
		KandyCore.getInstance().getRouting().getGroupChatService().updateGroupName(groupId, groupName, responseListener);
		
	}
	
	
}
