/*
 * Declares one post method that passes an event on and may throw IOException.
 */
package com.ixroto.kandy.communication.watchdog;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.io.IOException;

public interface IKandyConnectionDispatcher
{
    public void post( IKandyEvent event ) throws IOException;
}
