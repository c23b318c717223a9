/*
 * Contract for the group service. It covers listener registration, creating, fetching, updating
 * and destroying groups, changes to membership and muting, and uploading, removing and downloading
 * the group image. Every operation except getSettings returns its result asynchronously through a
 * listener passed in by the caller. The interface also extends IKandyRestAPI.
 */
package com.ixroto.kandy.core.services.groups.api;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.communication.IKandyRestAPI;

import java.util.List;

public interface IKandyGroupCoreService extends IKandyRestAPI {

    /**
     * KandyBaseGroupCoreService keeps registered listeners in a set and passes each group event to
     * all of them.
     */
    void registerNotificationListener(KandyGroupServiceNotificationListener listener);

    void unregisterNotificationListener(KandyGroupServiceNotificationListener listener);

    void createGroup(KandyGroupParams params, KandyGroupResponseListener listener);

    void getMyGroups(KandyGroupsResponseListener listener);

    void getGroupById(KandyRecord record, KandyGroupResponseListener listener);

    void updateGroup(KandyRecord record, KandyGroupParams params, KandyGroupResponseListener listener);

    void updateGroupName(KandyRecord record, String newName, KandyGroupResponseListener listener);

    /**
     * destroyGroup and leaveGroup answer through a plain KandyResponseListener, while most other
     * group calls use KandyGroupResponseListener.
     */
    void destroyGroup(KandyRecord record, KandyResponseListener listener);

    void leaveGroup(KandyRecord record, KandyResponseListener listener);

    /**
     * Mute and unmute take only the record and answer like the other group calls that use
     * KandyGroupResponseListener.
     */
    void muteGroup(KandyRecord record, KandyGroupResponseListener listener);

    void unmuteGroup(KandyRecord record, KandyGroupResponseListener listener);

    /**
     * Takes a list of records as well as the single record, so one call covers several entries at
     * once.
     */
    void muteParticipants(KandyRecord record, List<KandyRecord> records, KandyGroupResponseListener listener);

    void unmuteParticipants(KandyRecord record, List<KandyRecord> records, KandyGroupResponseListener listener);

    void addParticipants(KandyRecord record, List<KandyRecord> records, KandyGroupResponseListener listener);

    void removeParticipants(KandyRecord record, List<KandyRecord> records, KandyGroupResponseListener listener);

    void updateGroupImage(KandyRecord groupRecord, Uri imageUri, KandyGroupResponseListener listener);

    void removeGroupImage(KandyRecord groupRecord, KandyGroupResponseListener listener);

    /**
     * Downloads report through KandyResponseProgressListener rather than the listener types used
     * by the other group calls.
     */
    void downloadGroupImage(
            KandyRecord groupRecord, boolean isFullView, KandyResponseProgressListener listener);

    void downloadGroupImageThumbnail(
            KandyRecord groupRecord, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener responseProgressListener);

    /**
     * The only synchronous member: it returns KandyGroupSettings directly instead of through a
     * listener.
     */
    KandyGroupSettings getSettings();
}
