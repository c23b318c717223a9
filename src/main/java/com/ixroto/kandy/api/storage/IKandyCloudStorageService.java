/*
 * Declares media transfer calls on chat file items: upload with upload progress, download of the
 * file or of a thumbnail of a given size with progress, and cancelling a transfer. Cancellation
 * reports through KandyResponseCancelListener, the same listener type that
 * HttpRequestExecutor.cancel answers with success or failure.
 */
package com.ixroto.kandy.api.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Upload and download of media to the cloud storage.
 */
public interface IKandyCloudStorageService {

    void cancelMediaTransfer(IKandyFileItem chatFileInterface, KandyResponseCancelListener kandyResponseListener);

    void downloadMedia(IKandyFileItem kandyFileItem, KandyResponseProgressListener kandyResponseListener);

    void downloadMediaThumbnail(IKandyFileItem kandyFileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener kandyResponseListener);

    void uploadMedia(IKandyFileItem chatFileInterface, KandyUploadProgressListener kandyUploadProgressListener);
}
