package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Completion still arrives through the no-argument onRequestSucceded inherited from
 * KandyResponseListener.
 */
public abstract class KandyUploadProgressListener extends KandyResponseListener {

    /**
     * This method is called when the operation is in a progress state
     *
     * @param transferStatus Upload progress status
     */
    public abstract void onProgressUpdate(IKandyTransferProgress transferStatus);
}
