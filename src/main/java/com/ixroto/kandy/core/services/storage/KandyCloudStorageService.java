/*
 * Runs a singleton service that moves file content between local storage and the host's content
 * endpoint: it uploads files, downloads whole files or thumbnails, and cancels transfers keyed by
 * the item's server UUID. Each message-based overload rejects a null message and otherwise passes
 * the message's media item to the file-item overload. Requests carry a query from createQuery
 * (user access token, device id, optional content type, content UUID) and go through
 * HttpRequestHelper against getBaseURL. Uploads and full downloads refuse a UUID already
 * transferring, and their wrapping listeners update the item's transfer progress before notifying
 * the caller.
 */
package com.ixroto.kandy.core.services.storage;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestExecutor;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.communication.IKandyRestAPI;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyFileResponseHandler;
import com.ixroto.kandy.core.services.base.KandyFileUploadHandler;
import com.ixroto.kandy.core.services.chat.model.KandyTransferProgress;
import com.ixroto.kandy.core.services.chat.model.messages.KandyFileMessageData;
import com.ixroto.kandy.port.files.KandyFileSystem;
import com.ixroto.kandy.port.network.KandyReachability;
import com.ixroto.kandy.providers.kandy.services.KandyChatCoreService;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * The Class KandyCloudStorageService.
 */
public class KandyCloudStorageService implements IKandyRestAPI,IKandyCloudStorageService {

	private static final String TAG = KandyCloudStorageService.class.getSimpleName();

	/**
	 * Same path as UPLOAD_PATH; downloads reach it with a GET and uploads with a POST.
	 */
	public static final String DOWNLOAD_PATH = KandyConfig.KANDY_REST_API_VERSION
			+ "/devices/content";

	private static final String DOWNLOAD_PATH_THUMBNAIL = KandyConfig.KANDY_REST_API_VERSION
			+ "/devices/content/thumbnail";

	private static final String UPLOAD_PATH = KandyConfig.KANDY_REST_API_VERSION + "/devices/content";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static KandyCloudStorageService sInstance = null;

	/**
	 * Instantiates a new kandy storage service.
	 */
	private KandyCloudStorageService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * contentUUID must be non-null because its toString is called unconditionally; contentType may
	 * be null, in which case content_type is left out of the query.
	 */
	private HttpQuery createQuery(UUID contentUUID,
			KandyMessageMediaItemType contentType) {
		String accessToken = KandyAccessTokenHelper.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
		// Needs a session with a logged-in user, since the device id is read through that chain.
		String kandyDeviceId =  KandyCore.getInstance().getSession().getKandyUser().getKandyDeviceId();
		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		query.add("device_id", kandyDeviceId);
		if(contentType != null) {
			// Lowercasing with Locale.US keeps the sent value the same whatever the device locale
			// is.
			query.add("content_type", contentType.name().toLowerCase(Locale.US));
		}
		query.add("content_uuid", contentUUID.toString());
		return query;
	}

	private HttpQuery createQueryForThumbnail(UUID contentUUID,
			KandyMessageMediaItemType contentType, KandyThumbnailSize thumbnailSize) {
		HttpQuery query = createQuery(contentUUID, contentType);
		// The size is sent via toString, so a null thumbnailSize throws here.
		query.add("thumbnail_size", thumbnailSize.toString());
		return query;
	}

	/**
	 * Synchronized so that two threads calling for the first time still share one instance.
	 */
	public static synchronized KandyCloudStorageService getInstance() {
		if (sInstance == null)
			sInstance = new KandyCloudStorageService();

		return sInstance;
	}

	/**
	 * Cancels by server UUID, the same key that downloadKandyFile and uploadKandyFile register
	 * their requests under. Thumbnail downloads are not registered under a key, so this cannot
	 * stop them.
	 */
	public void cancelMediaTransfer(IKandyFileItem kandyFileItem,KandyResponseCancelListener listener) {
		if (kandyFileItem == null) {
			KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: IKandyFileItem parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
			}
		}else
			HttpRequestHelper.cancel(kandyFileItem.getServerUUID(), listener);
	}

	/**
	 * The media item is cast to KandyFileMessageData, so a message carrying another item class
	 * throws ClassCastException.
	 */
	public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
		if (message == null) {
			KandyLog.w(TAG, "cancelMediaTransfer: 60001 Invalid argument: KandyMessage parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
			}
		}else
			cancelMediaTransfer((KandyFileMessageData)message.getMediaItem(), listener);
	}

	/**
	 * Checks run in order: null item (60001), download policy (10002, skipped when
	 * ignoreDownloadPolicy is true), transfer already running for the UUID (10003). Only then does
	 * it send a GET. Each failure is reported only through the listener, if one is given.
	 */
	public void downloadKandyFile(IKandyFileItem fileItem, boolean ignoreDownloadPolicy, final KandyResponseProgressListener listener) {
		if (fileItem == null) {
			KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: IKandyFileItem parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: IKandyFileItem parameter is null");
			}
		}else if(!ignoreDownloadPolicy && !isDownloadPolicyValid()){
			if(listener != null)
				listener.onRequestFailed(10002, "Failed to downlaod media with error: Your download policy isn't allow. " +
						"see KandyChatSettings.java for more details ");
		}else{
			final KandyFileMessageData fileMessageData = ((KandyFileMessageData) fileItem);
			final UUID serverUUID = fileMessageData.getServerUUID();
			// A UUID already in flight is rejected rather than starting a second request under the
			// same cancel key.
			if(HttpRequestExecutor.getInstance().isMessageTransfering(serverUUID)){
				if(listener != null)
					listener.onRequestFailed(
							10003,
							"The message already downloading");
				KandyLog.d(TAG,"downloadKandyFile: isAlreadyDownloading(): "+ serverUUID.toString());
			}else{

				Uri localDataUri = fileItem.getLocalDataUri();
				// Parent directories are created first so the response handler can write the file
				// to the local data Uri.
				File file = KandyFileSystem.getInstance().fileFromUri(localDataUri);
				KandyFileSystem.getInstance().makeDirsInPath(file);
				HttpQuery query = createQuery(
						serverUUID,
						fileItem.getMediaItemType());
				KandyLog.i(TAG, "downloadKandyFile() - content_uuid: " + serverUUID);
				// The wrapper copies each progress state onto the item, so the item's state
				// follows the download even when listener is null. Failure and success are only
				// forwarded and do not change the item's state.
				KandyFileResponseHandler handler = new KandyFileResponseHandler(new KandyResponseProgressListener() {
					@Override
					public void onRequestFailed(int responseCode, String err) {
						if(listener!=null)
							listener.onRequestFailed(responseCode,err);
					}

					@Override
					public void onProgressUpdate(IKandyTransferProgress progress) {
						fileMessageData.getTransferProgress().setState(progress.getState());
						if(listener!=null)
							listener.onProgressUpdate(progress);
					}

					@Override
					public void onRequestSucceded(Uri fileUri) {
						if(listener!=null)
							listener.onRequestSucceded(fileUri);
					}
				}, file);
				// Registered under serverUUID so that cancelMediaTransfer can stop this download.
				HttpRequestHelper.getAsyncCancelable(
						serverUUID,
						getBaseURL(),
						DOWNLOAD_PATH,
						query,
						null,
						handler);
			}
		}
	}

	public void downloadKandyFile(IKandyMessage message , boolean ignoreDownloadPolicy ,KandyResponseProgressListener listener) {
		if (message == null) {
			KandyLog.w(TAG, "downloadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
			}
		}else
			downloadKandyFile((IKandyFileItem)message.getMediaItem(),ignoreDownloadPolicy, listener);
	}

	@Override
	public void downloadKandyFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumnailSize ,KandyResponseProgressListener listener) {
		if (fileItem == null) {
			KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
			}
		}else{
			Uri localThumbnailUri = fileItem.getLocalThumbnailUri();
			File file = KandyFileSystem.getInstance().fileFromUri(localThumbnailUri);
			KandyFileSystem.getInstance().makeDirsInPath(file);
			HttpQuery query = createQueryForThumbnail(
					fileItem.getServerUUID(),
					fileItem.getMediaItemType(),
					thumnailSize);
			KandyLog.d(TAG, "downloadKandyFileThumbnail() - content_uuid: " + fileItem.getServerUUID());
			KandyFileResponseHandler handler = new KandyFileResponseHandler(listener, file);
			HttpRequestHelper.getAsync(
					getBaseURL(),
					DOWNLOAD_PATH_THUMBNAIL,
					query,
					null,
					handler);
		}

	}

	@Override
	public void downloadKandyFileThumbnail(IKandyMessage message, KandyThumbnailSize thumnailSize, KandyResponseProgressListener listener) {
		if (message == null) {
			KandyLog.w(TAG, "downloadKandyFileThumbnail: 60001 Invalid argument: KandyMessage parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
			}
		}else
			downloadKandyFileThumbnail((IKandyFileItem)message.getMediaItem() , thumnailSize , listener);
	}

	/**
	 * Read on each request, so a changed host URL applies to later transfers.
	 */
	@Override
	public String getBaseURL() {
		return KandyGlobalSettings.getInstance().getKandyHostURL();
	}

	/**
	 * Allows a download only when the current connection matches the configured auto-download
	 * type. ALL accepts MOBILE or WIFI, and any other current connection type yields false. For
	 * example, a WIFI setting while on MOBILE returns false, and downloadKandyFile then fails with
	 * 10002. A configured value outside the three cases also yields false.
	 */
	protected boolean isDownloadPolicyValid(){
		boolean allowed = false;
		ConnectionType audoDownloadMediaConnectionType = KandyChatCoreService.getInstance().getSettings().getAudoDownloadMediaConnectionType();
		ConnectionType type = KandyReachability.getInstance().getType();
		switch (audoDownloadMediaConnectionType){
			case ALL:
				if(type == ConnectionType.MOBILE || type == ConnectionType.WIFI)
					allowed = true;
				break;
			case WIFI:
				if(type == ConnectionType.WIFI)
					allowed = true;
				break;
			case MOBILE:
				if(type == ConnectionType.MOBILE)
					allowed = true;
				break;
		}
		return allowed;
	}

	@Override
	public void uploadKandyFile(IKandyFileItem fileItem, final KandyUploadProgressListener listener) {
		if (fileItem == null) {
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument");
			}

		}else{
			final KandyFileMessageData fileMessageData = ((KandyFileMessageData) fileItem);

			if(fileMessageData.isExceedsMaxSize()){
				if(listener != null){
					listener.onRequestFailed(
							602,
							"Media max size exceeded");
				}
			}else if(fileMessageData.getLocalDataUri() == null || fileMessageData.getLocalDataUri().getPath() == null){
				if (listener != null) {
					listener.onRequestFailed(60001, "Invalid argument");
				}
			}else{
				final UUID serverUUID = fileMessageData.getServerUUID();
				if(HttpRequestExecutor.getInstance().isMessageTransfering(serverUUID)){
					if(listener != null)
						listener.onRequestFailed(
								10003,
								"The message already uploading");
					KandyLog.d(TAG,"downloadKandyFile: isAlreadyDownloading(): "+ serverUUID.toString());
				}else{
					HttpQuery query = createQuery(
							fileMessageData.getServerUUID(),
							fileMessageData.getMediaItemType());
					// Each progress update replaces the item's progress object, which must
					// therefore be a KandyTransferProgress. On failure or success, the state is
					// set to FAILED or COMLETED on whichever object was stored last.
					KandyFileUploadHandler handler = new KandyFileUploadHandler(new KandyUploadProgressListener() {

						@Override
						public void onProgressUpdate(IKandyTransferProgress progress) {
							fileMessageData.setTransferProgress((KandyTransferProgress) progress);
							if(listener!=null)
								listener.onProgressUpdate(progress);
						}

						@Override
						public void onRequestFailed(int responseCode, String err) {
							fileMessageData.getTransferProgress().setState(KandyTransferState.FAILED);
							if(listener!=null)
								listener.onRequestFailed(responseCode, err);
						}

						@Override
						public void onRequestSucceded() {
							fileMessageData.getTransferProgress().setState(KandyTransferState.COMLETED);
							if(listener!=null)
								listener.onRequestSucceded();
						}
					});
					// Registered under serverUUID so that cancelMediaTransfer can stop the upload.
					HttpRequestHelper.postAsyncCancelable(
							serverUUID,
							getBaseURL(),
							UPLOAD_PATH,
							query,
							null,
							new File(fileMessageData.getLocalDataUri().getPath()),
							handler);
				}
			}
		}
	}

	@Override
	public void uploadKandyFile(IKandyMessage message, KandyUploadProgressListener listener) {
		if (message == null) {
			KandyLog.w(TAG, "uploadKandyFile: 60001 Invalid argument: KandyMessage parameter is null");
			if (listener != null) {
				listener.onRequestFailed(60001, "Invalid argument: KandyMessage parameter is null");
			}
		}else
			uploadKandyFile((KandyFileMessageData)message.getMediaItem(),listener);
	}
}
