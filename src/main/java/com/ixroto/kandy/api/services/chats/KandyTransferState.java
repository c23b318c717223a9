package com.ixroto.kandy.api.services.chats;

/**
 * Defines the states of a media data transfer.
 *
 */

public enum KandyTransferState
{
    /**
     * Only NONE means no transfer has been attempted yet.
     */
    NONE, // default state when wasn't any tries for starting downloading
    IN_PROGRESS, // in progress state
    COMLETED, // completed state, successful completion
    FAILED, // error occurs on file transfer
    CANCELED // file transfer was canceled
}
