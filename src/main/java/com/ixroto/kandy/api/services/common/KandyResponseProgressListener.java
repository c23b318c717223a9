package com.ixroto.kandy.api.services.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Success here delivers a Uri result, so this extends the base listener directly rather than
 * KandyResponseListener.
 */
public abstract class KandyResponseProgressListener extends KandyBaseResponseListener {

    /**
     * This method is called when the operation has been completed successfully
     *
     * @param result Result to get
     */
    public abstract void onRequestSucceded(Uri result);

    /**
     * This method is called when the operation is in progress
     *
     * @param transferStatus Progress status
     */
    public abstract void onProgressUpdate(IKandyTransferProgress transferStatus);

}
