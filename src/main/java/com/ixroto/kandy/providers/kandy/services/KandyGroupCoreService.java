/*
 * Sends the signed-in user's chat-group requests to the REST host. These cover creating, renaming,
 * re-imaging and deleting groups, adding, removing and muting members, leaving, muting a whole
 * group, and fetching one group or all of the user's groups. Each public method first reads the
 * USER access token and checks its arguments; on a failure it reports 510 or 511 to the listener
 * and returns. Otherwise it builds an HttpQuery carrying the token and passes a JSON body or query
 * parameters to an async HttpRequestHelper call, whose handler forwards the outcome. Requests
 * carrying a new group image go through KandyCloudStorageService first and send the create or
 * update only from the upload's success callback. Image downloads chain a getGroupById lookup, a
 * local path from createPathForDownload and a storage download, all through one lazily created
 * instance.
 */
package com.ixroto.kandy.providers.kandy.services;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyGroupUploadProgressListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper.KandyAccessTokenType;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.chat.model.KandyChatMimeUtils;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.core.services.chat.model.messages.KandyImageMessageData;
import com.ixroto.kandy.core.services.groups.KandyBaseGroupCoreService;
import com.ixroto.kandy.core.services.groups.api.IKandyGroupCoreService;
import com.ixroto.kandy.core.services.groups.cb.KandyGroupResponseHandler;
import com.ixroto.kandy.core.services.storage.KandyCloudStorageService;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a concrete implementation of {@link IKandyGroupCoreService}, providing functionality
 * for a KandyService to perform Group actions.
 * <p>Group actions can be different upload/download image of group, create/update/destroy group
 * and managing group members.</p>
 * <p>Constructs an Request URLs and calls the REST using the {@linkplain HttpRequestHelper}</p>
 */
public class KandyGroupCoreService extends KandyBaseGroupCoreService {


    /**
     * The log tag is the interface's simple name, so every entry written by this class appears
     * under IKandyGroupCoreService.
     */
    private static final String TAG = IKandyGroupCoreService.class.getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards,
     * so every caller shares it and its settings object.
     */
    private static KandyGroupCoreService sInstance;


    /**
     * Created once in the constructor and never reassigned here, so getSettings hands every caller
     * the same object, and a change made through it is seen by all users of the service.
     */
    private KandyGroupSettings settings;

    /**
     * Private constructor
     */
    private KandyGroupCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
        settings = new KandyGroupSettings();
    }
    // -------------------------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------------------------


    /**
     * Get instance of the KandyGroupCoreService class
     * @return - instance of the KandyGroupCoreService class
     */
    public static synchronized KandyGroupCoreService getInstance() {
        // The method is synchronized, so two threads racing on the first call cannot both see null
        // and build two instances with separate settings.
        if (sInstance == null) {
            sInstance = new KandyGroupCoreService();
        }

        return sInstance;
    }


    /**
     * Validation order decides what the caller hears: with no USER token the listener gets 510
     * even when groupParams is also null, and only with a token does a null groupParams give 511.
     * A null listener is allowed everywhere in this class and simply silences these reports.
     */
    @Override
    public void createGroup(KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener) {
        KandyLog.d(TAG, "createGroup: groupParams: " + groupParams);

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "createGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupParams == null) {
            KandyLog.e(TAG, "createGroup:  invalid group params");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group params");
            }
            return;
        }

        // The query carries the access token and is reused unchanged by the later POST, including
        // when that POST happens only after an upload has finished.
        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);

        // A group image forces the upload-first route; without one the POST goes out at once,
        // carrying only the name if there is one.
        if (groupParams.getGroupImage() !=null){
            uploadAndCreate(query, groupParams, responseListener);
        } else {
            create(query,groupParams,responseListener);
        }
    }

    /**
     * Builds the POST body from the params: group_name is added only when non-null and group_image
     * only when an image is set, so params holding neither still post an empty JSON object. The
     * image must be a KandyImageMessageData, because the cast throws ClassCastException for any
     * other item type.
     */
    private void create(HttpQuery query, KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener){
        JSONObject json = new JSONObject();

        try {
            if (groupParams.getGroupName() != null) {
                json.put("group_name", groupParams.getGroupName());
            }
            JSONObject groupImageRep = null;
            if (groupParams.getGroupImage() != null) {
                groupImageRep = ((KandyImageMessageData)groupParams.getGroupImage()).toJson();
            }
            if (groupImageRep != null) {
                json.put("group_image", groupImageRep);
            }
        } catch (JSONException e) {
            // A JSONException while filling the body is reported as 501, and no request is sent.
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }

        // The POST goes to the base URL plus getGroupsPath. KandyGroupResponseHandler turns the
        // reply into the listener's callbacks, so this method returns before any result is known.
        HttpRequestHelper.postAsync(getBaseURL(), getGroupsPath(), query,
                json,  new KandyGroupResponseHandler(responseListener));
    }

    /**
     * Uploads the group image and sends the create request only from the upload's success
     * callback, so a failed upload never creates a group and its code and message reach the
     * listener unchanged. The parameters are final because the anonymous listener captures them;
     * groupParams is read again by create after the upload, so changes the caller makes to it in
     * the meantime show up in the request.
     */
    private void uploadAndCreate(final HttpQuery query, final KandyGroupParams groupParams,
                                 final KandyGroupResponseListener responseListener) {

        KandyCloudStorageService.getInstance().uploadKandyFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {
            @Override
            public void onProgressUpdate(final IKandyTransferProgress progressItem) {
                KandyLog.d(TAG, TAG + "createGroup():uploadAndCreate():uploadKandyFile():onProgressUpdate: " + progressItem.getProgress());
                if (responseListener != null) {
                    // Progress is forwarded only when the caller's listener also implements
                    // KandyGroupUploadProgressListener; a plain group listener gets no progress,
                    // only the final outcome.
                    if (responseListener instanceof KandyGroupUploadProgressListener){
                        ((KandyGroupUploadProgressListener)responseListener).onProgressUpdate(progressItem);
                    }
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG, TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestFailed(): " + responseCode + " error: " + err);
                if (responseListener != null)
                    responseListener.onRequestFailed(responseCode, err);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestSucceded()");
                // Reached only after the upload reports success, so the image JSON in the POST is
                // built from the item as it stands after the upload.
                create(query,groupParams,responseListener);
            }
        });
    }



    /**
     * Checks the token, then groupParams, then groupId, and returns on the first failure with 510
     * or 511. An image URI that is set and differs from REMOVE_IMAGE is a new image to upload
     * before the PUT; a null URI or REMOVE_IMAGE goes straight to update. For example, params
     * holding only a new name take the direct PUT with group_id and group_name.
     */
    @Override
    public void updateGroup(KandyRecord groupId, KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener){
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupParams == null) {
            KandyLog.e(TAG, "updateGroup:  groupParams is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid groupParams");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);

        if (groupParams.getImageUri() != null && !groupParams.getImageUri().equals(KandyGroupParams.REMOVE_IMAGE)) {
            uploadWithUpdate(groupId, query, groupParams, responseListener);
        } else {
            update(groupId, query, groupParams, responseListener);
        }
    }


    /**
     * Wraps the name in fresh KandyGroupParams, so update sends only group_id and group_name and
     * there is never an upload step. An empty string passes the null check and is sent as it is.
     */
    @Override
    public void updateGroupName(KandyRecord groupId, String groupName,
                                KandyGroupResponseListener responseListener) {
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }


        if (groupName == null) {
            KandyLog.e(TAG, "updateGroup:  groupName is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group name");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);

        KandyGroupParams groupParams = new KandyGroupParams();
        groupParams.setGroupName(groupName);
        update(groupId, query, groupParams, responseListener);
    }


    /**
     * Turns the URI into fresh KandyGroupParams through setGroupImageUri; if that setter rejects
     * the URI with KandyIllegalArgumentException, the caller gets 511 and nothing is sent.
     * removeGroupImage also enters here, with REMOVE_IMAGE as the URI.
     */
    @Override
    public void updateGroupImage(KandyRecord groupId, Uri groupImageUri,
                                 KandyGroupResponseListener responseListener) {
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }


        if (groupImageUri == null) {
            KandyLog.e(TAG, "updateGroup:  groupImageItem is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group image");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);

        KandyGroupParams groupParams = new KandyGroupParams();
        try {
            groupParams.setGroupImageUri(groupImageUri);
        } catch (KandyIllegalArgumentException e) {
            e.printStackTrace();
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group image");
            }
            return;
        }

        // Same split as in updateGroup: a real new image is uploaded before the PUT. REMOVE_IMAGE
        // skips the upload, and the PUT then carries whatever group image, if any, the params hold
        // after setGroupImageUri.
        if (groupParams.getImageUri() != null && !groupParams.getImageUri().equals(KandyGroupParams.REMOVE_IMAGE)) {
            uploadWithUpdate(groupId, query, groupParams, responseListener);
        } else {
            update(groupId, query, groupParams, responseListener);
        }
    }


    /**
     * Builds the PUT body from group_id, taken from the record's user name, plus group_name and
     * group_image only when they are present. Every caller has already rejected a null groupId,
     * and this method depends on that. The image is cast to KandyFileMessageData here, so only
     * items of that type or a subclass of it get through.
     */
    private void update(KandyRecord groupId, HttpQuery query, KandyGroupParams groupParams,
                        KandyGroupResponseListener responseListener){
        JSONObject json = new JSONObject();

        try {
            json.put("group_id", groupId.getUserName());
            if (groupParams.getGroupName() != null) {
                json.put("group_name", groupParams.getGroupName());
            }
            JSONObject groupImageRep = null;
            if (groupParams.getGroupImage() != null) {
                groupImageRep = ((KandyFileMessageData) groupParams.getGroupImage()).toJson();
            }
            if (groupImageRep != null) {
                json.put("group_image", groupImageRep);
            }
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }

        // The PUT goes to the single-group path, which is the base URL plus the API version plus
        // /users/chatgroups/chatgroup.
        HttpRequestHelper.putAsync(getBaseURL(), getGroupPath(), query,
                json,  new KandyGroupResponseHandler(responseListener));
    }

    /**
     * Mirrors uploadAndCreate for updates: the PUT is sent only from the upload's success
     * callback. An upload failure passes its code and message straight to the listener, and the
     * group is left unchanged.
     */
    private void uploadWithUpdate(final KandyRecord groupId, final HttpQuery query, final KandyGroupParams groupParams, final KandyGroupResponseListener responseListener) {
        KandyCloudStorageService.getInstance().uploadKandyFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {
            @Override
            public void onProgressUpdate(final IKandyTransferProgress progressItem) {
                if (responseListener != null) {
                    if (responseListener instanceof KandyGroupUploadProgressListener){
                        ((KandyGroupUploadProgressListener)responseListener).onProgressUpdate(progressItem);
                    }
                }
                KandyLog.d(TAG, TAG + ":updateGroup():uploadKandyFile():onProgressUpdate: " + progressItem.getProgress());
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG, TAG + ":updateGroup():uploadKandyFile():onRequestFailed(): " + responseCode + " error: " + err);
                if (responseListener != null)
                    responseListener.onRequestFailed(responseCode, err);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, TAG + ":updateGroup():uploadKandyFile():onRequestSucceded() - upload file succeeded");
                // groupId, query and params are the captured finals, so the PUT uses the token
                // that was read before the upload began.
                update(groupId, query, groupParams, responseListener);
            }
        });
    }


    /**
     * Checks the token and the group id itself, then delegates to updateGroupImage. That method
     * repeats both checks and sends the REMOVE_IMAGE marker down the no-upload branch, so removing
     * an image is a PUT on the group rather than a DELETE.
     */
    @Override
    public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener){
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }
        KandyLog.d(TAG, TAG + ":removeGroupImage: group "+ groupId.getUri());

        updateGroupImage(groupId, KandyGroupParams.REMOVE_IMAGE, responseListener);

    }


    /**
     * Deletes the whole group with a DELETE on the single-group path, with group_id in the query
     * and no body. The listener is a plain KandyResponseListener, so it is paired with
     * KandyResponseHandler rather than the group handler.
     */
    @Override
    public void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener){
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "destroyGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "destroyGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }


        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        // Groups are named to the server by the record's user name, here and in every other
        // request of this class that carries group_id.
        query.add("group_id", groupId.getUserName());

        HttpRequestHelper.deleteAsync(getBaseURL(), getGroupPath(), query, null, new KandyResponseHandler(responseListener));
    }


    /**
     * After the token and id checks, rejects a null or empty participant list with 511. Members go
     * into the POST body as a JSON array of each record's getUri value, in list order. Duplicates
     * are not removed, so a record listed twice appears twice in members.
     */
    @Override
    public void addParticipants(KandyRecord groupId, List<KandyRecord> groupParticipants,
                                KandyGroupResponseListener responseListener) {
        KandyLog.d(TAG, "addParticipants: groupId: " + groupId + " participants: " + groupParticipants);

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "addParticipants:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "addParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (groupParticipants == null || groupParticipants.isEmpty()) {
            KandyLog.e(TAG, "addParticipants:  invalid participants params");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid participants params");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        JSONArray usersUri = new JSONArray();
        for (KandyRecord participant : groupParticipants) {
            usersUri.put(participant.getUri());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId.getUserName());
            jsonObject.put("members", usersUri);
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }

        // The POST goes to .../chatgroup/members. For example, two participants with URIs u1 and
        // u2 give a body with group_id and members ["u1","u2"].
        HttpRequestHelper.postAsync(getBaseURL(), getGroupMembersPath(), query, jsonObject, new KandyGroupResponseHandler(responseListener));
    }


    /**
     * Makes the same checks as addParticipants, but this DELETE carries no body, so group_id and
     * the members array travel as query parameters instead.
     */
    @Override
    public void removeParticipants(KandyRecord groupId, List<KandyRecord> groupParticipants,
                                   KandyGroupResponseListener responseListener) {
        KandyLog.d(TAG, TAG + ":removeParticipants: participants removed");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "removeParticipants:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "removeParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (groupParticipants == null || groupParticipants.isEmpty()) {
            KandyLog.e(TAG, "removeParticipants:  invalid participants params");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid participants params");
            }
            return;
        }


        JSONArray usersUri = new JSONArray();
        for (KandyRecord participant : groupParticipants) {
            usersUri.put(participant.getUri());
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        query.add("group_id", groupId.getUserName());
        // The array is serialised to its JSON text, so for URIs u1 and u2 the members parameter
        // holds the string ["u1","u2"].
        query.add("members", usersUri.toString());

        HttpRequestHelper.deleteAsync(getBaseURL(), getGroupMembersPath(), query, null, new KandyGroupResponseHandler(responseListener));
    }

    /**
     * Sends a DELETE on .../members/membership that names only the group; no member is listed, so
     * the request relies on the token alone. Like destroyGroup, it pairs KandyResponseHandler with
     * a plain KandyResponseListener.
     */
    @Override
    public void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener){
        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }
        KandyLog.d(TAG, TAG + ":leaveGroup: group "+ groupId.getUri());

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        query.add("group_id", groupId.getUserName());

        // With API version prefix V, this resolves to
        // V/users/chatgroups/chatgroup/members/membership.
        HttpRequestHelper.deleteAsync(getBaseURL(), getGroupMemeberLeavePath(), query, null, new KandyResponseHandler(responseListener));
    }

    /**
     * Sends a PUT to .../chatgroup/mute with group_id and mute true. unmuteGroup sends the
     * identical request with false, so the two differ only in that flag.
     */
    @Override
    public void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener){
        KandyLog.d(TAG, TAG + ":muteGroup: group muted");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "muteGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "muteGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId.getUserName());
            jsonObject.put("mute", true);
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }

        HttpRequestHelper.putAsync(getBaseURL(), getGroupMutePath(), query, jsonObject, new KandyGroupResponseHandler(responseListener));
    }

    @Override
    public void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener) {
        KandyLog.d(TAG, TAG + ":unmuteGroup: group unmuted");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "unmuteGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "unmuteGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId.getUserName());
            jsonObject.put("mute", false);
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }

        HttpRequestHelper.putAsync(getBaseURL(), getGroupMutePath(), query, jsonObject, new KandyGroupResponseHandler(responseListener));
    }

    /**
     * Sets mute true for the listed members with one PUT to .../members/mute, whose body carries
     * group_id, the flag and a members array of getUri values. A null or empty list gets 511
     * before any request is built.
     */
    @Override
    public void muteParticipants(KandyRecord groupId, List<KandyRecord> groupParticipants,
                                 final KandyGroupResponseListener responseListener){
        KandyLog.d(TAG, TAG + ":muteParticipants(): group participants muted");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "muteParticipants:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (groupParticipants == null || groupParticipants.isEmpty()) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid participants list - null or empty");
            }
            return;
        }


        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId.getUserName());
            jsonObject.put("mute", true);
            JSONArray usersUri = new JSONArray();
            for (KandyRecord user : groupParticipants) {
                usersUri.put(user.getUri());
            }
            jsonObject.put("members", usersUri);
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }
        HttpRequestHelper.putAsync(getBaseURL(), getGroupMemberMutePath(), query, jsonObject, new KandyGroupResponseHandler(responseListener));
    }


    /**
     * Counterpart of muteParticipants, identical except that the mute flag is false.
     */
    @Override
    public void unmuteParticipants(KandyRecord  groupId, List<KandyRecord> groupParticipants,
                                   final KandyGroupResponseListener responseListener){
        KandyLog.d(TAG, TAG + ":unmuteParticipants(): group participants unmuted");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "unmuteParticipants:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (groupParticipants == null || groupParticipants.isEmpty()) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid participants list - null or empty");
            }
            return;
        }


        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId.getUserName());
            jsonObject.put("mute", false);
            JSONArray usersUri = new JSONArray();
            for (KandyRecord user : groupParticipants) {
                usersUri.put(user.getUri());
            }
            jsonObject.put("members", usersUri);
        } catch (JSONException e) {
            if (responseListener != null) {
                responseListener.onRequestFailed(501, "Invalid response from server");
            }
            return;
        }
        HttpRequestHelper.putAsync(getBaseURL(), getGroupMemberMutePath(), query, jsonObject, new KandyGroupResponseHandler(responseListener));
    }


    /**
     * Fetches one group with a GET on the single-group path, with group_id in the query. Both
     * image downloads below go through this method, so its 510 and 511 failures reach their
     * progress listeners too.
     */
    @Override
    public void getGroupById(final KandyRecord groupId, KandyGroupResponseListener responseListener){
        KandyLog.d(TAG, TAG + ":getGroupById()");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "getGroupById:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "getGroupById:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }


        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);
        query.add("group_id", groupId.getUserName());

        HttpRequestHelper.getAsync(getBaseURL(), getGroupPath(), query, null, new KandyGroupResponseHandler(responseListener));
    }


    /**
     * Needs only the token: it sends a GET on .../users/chatgroups with no extra parameters,
     * answered through a KandyGroupResponseHandler built for the list listener.
     */
    @Override
    public void getMyGroups(KandyGroupsResponseListener responseListener){
        KandyLog.d(TAG, "getMyGroups: ");

        // Checking if user is logged in and the access token is valid.
        String kandyAccessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenType.USER);
        if (kandyAccessToken == null) {
            KandyLog.e(TAG, "getMyGroups:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(kandyAccessToken);

        HttpRequestHelper.getAsync(getBaseURL(), getGroupsPath(), query, null, new KandyGroupResponseHandler(responseListener));
    }


    // -------------------------------------------------------------------------------------------
    // Private API
    // -------------------------------------------------------------------------------------------


    private String getGroupsPath() {
        // Every path builds on this one. With API version prefix V, the group path is
        // V/users/chatgroups/chatgroup, group mute is .../chatgroup/mute, members is
        // .../chatgroup/members, leave is .../members/membership and member mute is
        // .../members/mute.
        return KandyConfig.KANDY_REST_API_VERSION + "/users/chatgroups";
    }

    private String getGroupPath() {
        return getGroupsPath() + "/chatgroup";
    }

    private String getGroupMutePath() {
        return getGroupPath() + "/mute";
    }

    private String getGroupMembersPath(){
        return getGroupPath() + "/members";
    }

    private String getGroupMemeberLeavePath() {
        return getGroupMembersPath() + "/membership";
    }

    private String getGroupMemberMutePath() {
        return getGroupMembersPath() + "/mute";
    }


    /**
     * Picks a file name and asks KandyFileSystem for a file under the group-chat download root, in
     * a folder named after the lower-cased media type. The name comes from the item's display
     * name, cut down to its last path part. Thumbnails force a .jpg ending, while full files
     * without a usable display name fall back to the server UUID plus an extension.
     */
    protected File createPathForDownload(IKandyFileItem fileItem, boolean isThumbnail){

        String downloadRootPath = KandyCore.getInstance().getRouting().getGroupChatService().getSettings().getDownloadMediaPath().getAbsolutePath();
        // Locale.ENGLISH keeps the lower-casing fixed whatever the device locale, so a type name
        // such as IMAGE always becomes image.
        String messageTypeFolderName = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);

        String mimeType = fileItem.getMimeType();
        String filePath = getLocalFileName(fileItem.getDisplayName());

        // For a thumbnail, the display name photos/cat.png becomes cat.jpg, and a name with no
        // dot, such as cat, stays cat. No usable name gives the server UUID followed by .jpg.
        if (isThumbnail) {
            if (filePath == null) {
                filePath = fileItem.getServerUUID().toString() + ".jpg";
            } else {
                int dotIndex = filePath.lastIndexOf(".");
                if (dotIndex != -1) {
                    filePath = filePath.substring(0, dotIndex)+".jpg";
                }
            }
        } else {
            // For a full file, a usable display name is kept as it is. Otherwise the name is the
            // UUID, a dot and the item's extension, or, when that extension is null, the extension
            // KandyChatMimeUtils derives from the MIME type.
            if(filePath == null) {
                String extension = fileItem.getFileExtension();
                filePath = fileItem.getServerUUID().toString()+ ".";
                if(extension != null) {
                    filePath += extension;
                } else {
                    filePath += KandyChatMimeUtils.getExtensionFromMimeType(mimeType);
                }
            }
        }

        return KandyFileSystem.createDefaultDownloadPath(downloadRootPath, "goups", messageTypeFolderName, isThumbnail, filePath);
    }

    /**
     * Keeps only the last path part of a display name, so a name like a/b/x.png becomes x.png.
     * Null, empty, "." and ".." all give null, and "/" does too because its name part is empty;
     * callers then fall back to the UUID name.
     */
    private static String getLocalFileName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String name = new File(displayName).getName();
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Download Group Image.
     * <p>Fetches the group, then downloads its image to a local download path
     * using {@link KandyCloudStorageService}.</p>
     * @param groupId {@link KandyRecord} of the group whose image to download
     * @param isIgnoreDLPolicy whether to ignore the download policy
     * @param progressListener  - {@link KandyResponseProgressListener}.
     */
    @Override
    public void downloadGroupImage(final KandyRecord groupId, final boolean isIgnoreDLPolicy,
                                   final KandyResponseProgressListener progressListener){
        // The group is looked up first because the image item, with its server UUID and display
        // name, comes from the fetched group and not from the caller.
        getGroupById(groupId, new KandyGroupResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (progressListener != null) {
                    progressListener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {
                // A null group reports 80001 and a group without an image reports 80003; in both
                // cases no download starts.
                if (kandyGroup != null) {
                    if (kandyGroup.getImage() != null) {
                        IKandyImageItem kandyImageItem = kandyGroup.getImage();
                        // The local file URI is set on the item before downloadKandyFile receives
                        // it. The item must be a KandyImageMessageData, because the cast throws
                        // otherwise.
                        Uri fileName = Uri.fromFile(createPathForDownload(kandyImageItem, false));
                        ((KandyImageMessageData) kandyImageItem).setLocalDataUri(fileName);
                        // isIgnoreDLPolicy and the progress listener are passed straight through,
                        // so progress and the final result come from the storage service.
                        KandyCloudStorageService.getInstance().downloadKandyFile(kandyImageItem, isIgnoreDLPolicy, progressListener);
                    } else {
                        if (progressListener != null) {
                            progressListener.onRequestFailed(80003, "No Image to download");
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onRequestFailed(80001, "Invalid response from server while creating group");
                    }
                }
            }
        });
    }


    /**
     * Download Group Image Thumbnail.
     * <p>Fetches the group, then downloads its image thumbnail to a local download path
     * using {@link KandyCloudStorageService}.</p>
     * @param groupId {@link KandyRecord} of the group whose thumbnail to download
     * @param thumbnailSize requested {@link KandyThumbnailSize}
     * @param progressListener  - {@link KandyResponseProgressListener}.
     */
    @Override
    public void downloadGroupImageThumbnail(final KandyRecord groupId, final KandyThumbnailSize thumbnailSize,
                                   final KandyResponseProgressListener progressListener){
        // Follows the same lookup-then-download chain as downloadGroupImage, but the path is built
        // with isThumbnail true, so the name ends in .jpg. The path is stored as the thumbnail URI
        // rather than the data URI, and the requested size is passed to the storage service.
        getGroupById(groupId, new KandyGroupResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (progressListener != null) {
                    progressListener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {
                if (kandyGroup != null) {
                    if (kandyGroup.getImage() != null) {
                        IKandyImageItem kandyThumbnailItem = kandyGroup.getImage();
                        Uri fileName = Uri.fromFile(createPathForDownload(kandyThumbnailItem, true));
                        ((KandyImageMessageData) kandyThumbnailItem).setLocalThumbnailUri(fileName);
                        KandyCloudStorageService.getInstance().downloadKandyFileThumbnail(kandyThumbnailItem, thumbnailSize, progressListener);
                    } else {
                        if (progressListener != null) {
                            // A group without an image reports 80002 here, not the 80003 used by
                            // the full-image download.
                            progressListener.onRequestFailed(80002, "No thumbnail to download");
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onRequestFailed(80001, "Invalid response from server while creating group");
                    }
                }
            }
        });
    }

    @Override
    public String getBaseURL() {
        // Read from the global settings on every call, so a host change takes effect on the next
        // request without rebuilding this singleton.
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    @Override
    public KandyGroupSettings getSettings() {
        return settings;
    }
}
