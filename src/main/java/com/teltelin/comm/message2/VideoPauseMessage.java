/*
 * Builds an outgoing video pause request for a call; its body holds only the call id.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class VideoPauseMessage extends CallIdMessage
{
    public VideoPauseMessage( long aCallId )
    {
        super( aCallId );
    }

    @Override
    public final void writeTo( OutputStream aOutputStream ) throws IOException
    {
        // *E <version> <message len>
        aOutputStream.write( '*' );
        aOutputStream.write( 'E' );
        // Version byte 1, then the 2-byte length sent low byte first.
        aOutputStream.write( 1 );
        // message length: the call id only
        aOutputStream.write( 4 );
        aOutputStream.write( 0 );

        this.writeCallId( aOutputStream );
    }

    @Override
    public final MessageType getType()
    {
        return MessageType.VIDEO_PAUSE;
    }
    
}
