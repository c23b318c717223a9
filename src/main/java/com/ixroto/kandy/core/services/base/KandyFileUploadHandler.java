/*
 * Response handler for uploads that keeps the upload progress listener under its own type so
 * callers can get it through the getter. Response parsing is inherited from KandyResponseHandler.
 */
package com.ixroto.kandy.core.services.base;

import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

public class KandyFileUploadHandler extends KandyResponseHandler {

    private KandyUploadProgressListener mListener;

    public KandyFileUploadHandler(KandyUploadProgressListener listener) {
        super(listener);
        mListener = listener;
    }

    public KandyUploadProgressListener getUploadProgressLIstener() {
        return mListener;
    }
}
