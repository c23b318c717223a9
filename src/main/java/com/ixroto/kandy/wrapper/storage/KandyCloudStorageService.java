/*
 * Exposes file transfer for chat media as one lazily built shared instance. Upload, download,
 * thumbnail download and cancellation are forwarded to the cloud storage service behind
 * KandyCore's routing. Progress, completion and cancellation are reported only through the
 * listener passed to each call, since none of the methods return a value.
 */
package com.ixroto.kandy.wrapper.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class KandyCloudStorageService implements IKandyCloudStorageService{

    private static final String TAG = KandyCloudStorageService.class.getSimpleName();
    /**
     * Assigned once in getInstance under the class lock and never cleared.
     */
    private static KandyCloudStorageService sInstance = null;

    /**
     * Constructor
     */
    private KandyCloudStorageService(){
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * get KandyCloudStorageService singleton instance
     *
     * @return KandyCloudStorageService instance
     */
    public synchronized static KandyCloudStorageService getInstance() {
        if (sInstance == null) {
            sInstance = new KandyCloudStorageService();
        }
        return sInstance;
    }

    @Override
    public void cancelMediaTransfer(IKandyFileItem chatFileInterface, KandyResponseCancelListener kandyResponseListener) {
        // A transfer to cancel is identified by its file item alone, and the outcome arrives
        // through the cancel-specific listener type.
        KandyCore.getInstance().getRouting().getCloudStorageService().cancelMediaTransfer(chatFileInterface, kandyResponseListener);
    }

    @Override
    public void downloadMedia(IKandyFileItem kandyFileItem, final KandyResponseProgressListener kandyResponseListener) {
        // Always passes true as the second argument to downloadKandyFile, so callers of this
        // wrapper cannot choose the other value.
        KandyCore.getInstance().getRouting().getCloudStorageService().downloadKandyFile(kandyFileItem, true, kandyResponseListener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyFileItem kandyFileItem, KandyThumbnailSize thumbnailSize, final KandyResponseProgressListener kandyResponseListener) {
        // The requested KandyThumbnailSize is forwarded as given, and the thumbnail download
        // reports through the same progress listener type as a full download.
        KandyCore.getInstance().getRouting().getCloudStorageService().downloadKandyFileThumbnail(kandyFileItem, thumbnailSize, kandyResponseListener);
    }

    @Override
    public void uploadMedia(IKandyFileItem chatFileInterface, KandyUploadProgressListener kandyUploadProgressListener) {
        // Uploads report through KandyUploadProgressListener rather than the download listener
        // type, with the core's uploadKandyFile doing the work.
        KandyCore.getInstance().getRouting().getCloudStorageService().uploadKandyFile(chatFileInterface, kandyUploadProgressListener);
    }
}
