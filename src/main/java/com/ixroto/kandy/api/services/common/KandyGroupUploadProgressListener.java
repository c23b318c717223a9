package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;

/**
 * A listener that is supplied by the user to receive notifications on group's photo upload
 */
public abstract class KandyGroupUploadProgressListener extends KandyGroupResponseListener {

    /**
     * This method is called to report that the operation is in a progress state
     *
     * @param transferStatus Upload progress status
     */
    public abstract void onProgressUpdate(IKandyTransferProgress transferStatus);
}
