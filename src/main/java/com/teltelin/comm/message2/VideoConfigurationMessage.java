/*
 * Holds a list of video configurations for a call, either built from a list to be sent or parsed
 * from a version 1 message. On the wire a '*', 'c' marker, a version byte and a 2-byte length come
 * first. The body follows: the 4-byte call id, a one-byte count and 9 bytes per configuration. The
 * parse and writeTo both depend on that fixed 9-byte size.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;
import com.teltelin.video.VideoConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class VideoConfigurationMessage extends CallIdMessage
{
    private List<VideoConfiguration> mConfigurations;
    
    /**
     * Keeps the caller's list itself, so later changes to it show up when the message is written.
     */
    public VideoConfigurationMessage( long aCallId, List<VideoConfiguration> aConfigurations )
    {
        super( aCallId );
        mConfigurations = aConfigurations;
    }
    
    public VideoConfigurationMessage( byte[] aMessage, int aVersion )
    {
        // Other versions are logged and rejected early, leaving mConfigurations null.
        if( aVersion != 1 )
        {
            Logger.error( "VideoConfigurationMessage:VideoConfigurationMessage incorrect version " + aVersion );
            return;
        }

        parseCallId( aMessage, 0 );
        int theIndex = 4;
        
        byte theNumberOfConfigurations = aMessage[theIndex++];
        
        mConfigurations = new ArrayList<VideoConfiguration>( theNumberOfConfigurations );
        
        for( int i = 0; i < theNumberOfConfigurations; ++i )
        {
            // VideoConfiguration reads its own fields from this offset, and the index moves on by
            // the fixed record size.
            mConfigurations.add( new VideoConfiguration( aMessage, theIndex ) );
            // each configuration takes 9 bytes
            theIndex += 9;
        }
    }

    @Override
    public final void writeTo( OutputStream aOutputStream ) throws IOException
    {
        // *c <version> <message len>
        aOutputStream.write( '*' );
        aOutputStream.write( 'c' );
        
        aOutputStream.write( (byte)1 );
        
        // call id, configuration count and 9 bytes per configuration
        final int theMessageSize = 4 + 1 + mConfigurations.size() * 9; 
        
        // Write message length
        aOutputStream.write( (byte)(theMessageSize & 0x00FF) );
        // The length goes out low byte first: two configurations give 4 + 1 + 18 = 23, sent as
        // bytes 23 and 0.
        aOutputStream.write( (byte)((theMessageSize & 0x0000FF00) >> 8) );
        
        this.writeCallId( aOutputStream );
        
        // Only the low byte of the count is written, matching the one-byte count the parse reads.
        aOutputStream.write( (byte)(mConfigurations.size() & 0x00FF) );

        // One 9-byte buffer is reused, and each serialize call refills it before it is written
        // out.
        final byte[] theConfigData = new byte[9];
        for( int i = 0; i < mConfigurations.size(); ++i )
        {
            mConfigurations.get( i ).serialize( theConfigData );
            aOutputStream.write( theConfigData );
        }
    }

    @Override
    public final MessageType getType()
    {
        return MessageType.VIDEO_CONFIGURATION;
    }

    public final List<VideoConfiguration> getConfigurations()
    {
        return mConfigurations;
    }

    @Override
    public final String toString()
    {
        return super.toString()+" [mConfigurations=" + mConfigurations + "]";
    }
    
}
