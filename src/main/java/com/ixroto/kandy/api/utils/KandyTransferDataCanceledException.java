package com.ixroto.kandy.api.utils;

import java.io.IOException;

/**
 * Thrown while a file is being sent when its transfer has been canceled.
 */
public class KandyTransferDataCanceledException extends IOException {

    public KandyTransferDataCanceledException(String message) {
        super(message);
    }
}
