/*
 * Parses an incoming near-end group message from raw bytes into caller, network and call details,
 * which the getters then expose. The constructor moves one running index through the array in a
 * fixed order. First comes a count-prefixed list of 4-byte codec values, then a length-prefixed
 * caller string led by a service byte, then a 4-byte IPv4 address and a 2-byte port. After those
 * come 4 bytes of capabilities, a call id whose width parseCallId reports, the call type, the ping
 * id, a flag byte and an optional length-prefixed title. Each offset depends on the lengths read
 * before it, so the order of reads is the wire layout.
 */
package com.teltelin.comm.message2;

import com.teltelin.AudioMode;
import com.teltelin.TServiceId;
import com.teltelin.call.CallType;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.util.ByteDecoder;
import com.teltelin.logging.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class NearEndGroupMessage extends CallStateMessage
{
    private String              mCallerString;
    private TServiceId          mServiceId;
    private InetAddress         mLocalAddress;
    private int                 mLocalPort;
    private CallType            mCallType;
    private boolean             mFlagOne;
    private int                 mPingId;
    private boolean             mCallForward;
    private String              mTitle;
    private ArrayList<AudioMode> mAudioCodecs;
    
    public NearEndGroupMessage( byte[] aMessage )
    {
        // Codec values that map to INVALID_AUDIO are logged and dropped, so the list can be
        // shorter than the count byte says, or empty.
        mAudioCodecs = new ArrayList<AudioMode>(2);
        // codec values follow the codec count stored at offset 4
        int theIndex = 5;
                
        // The count is masked to 0..255 and each codec takes 4 bytes, so with a count of 2 the
        // caller string length starts at 5 + 8 = 13.
        int theNumOfAudioCodecs = aMessage[4] & 0xFF;
        while( theNumOfAudioCodecs > 0 )
        {
            int theAudioCodecType = Message2.parseInt( aMessage, theIndex, 4 );
            theIndex += 4;
            
            AudioMode theAudioMode = AudioMode.fromValue( theAudioCodecType );
            
            if( theAudioMode != AudioMode.INVALID_AUDIO )
            {
                mAudioCodecs.add( theAudioMode );
            }
            else
            {
                Logger.warn( "NearEndGroupMessage:NearEndGroupMessage Unknown codec value: " + theAudioCodecType );
            }
            
            --theNumOfAudioCodecs;
        }
        
        // This length counts the service byte as well as the text: a length of 6 means one service
        // byte followed by 5 bytes of caller string.
        int     theCallerStringLength = Message2.parseInt( aMessage, theIndex, 2 );
        
        theIndex += 2;
        
        mServiceId = TServiceId.fromValue( aMessage[theIndex++] );
        
        // Decoded with the platform default charset.
        mCallerString = new String( aMessage, theIndex, theCallerStringLength-1 );
        
        theIndex += theCallerStringLength-1;
        
        byte[] theIPV4Address = new byte[ 4 ];
        
        System.arraycopy( aMessage, theIndex, theIPV4Address, 0, theIPV4Address.length );
        
        theIndex += theIPV4Address.length;
        
        // If the address cannot be built, the error is logged and mLocalAddress stays null, but
        // parsing goes on, so getLocalAddress can return null.
        try
        {
            mLocalAddress = InetAddress.getByAddress( theIPV4Address );
        }
        catch( UnknownHostException e )
        {
            e.printStackTrace();
            
            Logger.error( "NearEndGroupMessage:NearEndGroupMessage  Failed to parse other side local ip address" );
        }
        
        // The port is built high byte first, so bytes 0x1F, 0x90 give 0x1F90 = 8080. Masking each
        // byte keeps sign extension out of the sum.
        mLocalPort = ( aMessage[theIndex++] << 8 ) & 0xFF00;
        mLocalPort += aMessage[theIndex++] & 0x00FF;
        
        // parseCapabilities gets only the start offset; its width is fixed here at 4 bytes.
        parseCapabilities( aMessage, theIndex );
        
        theIndex += 4;
        
        // parseCallId returns how many bytes it consumed, which moves the index past the call id
        // whatever its width.
        theIndex += parseCallId( aMessage, theIndex );
        
        mCallType = CallType.fromValue( aMessage[theIndex++] );
        
        mPingId = aMessage[theIndex++] & 0xFF;
        
        // Bit 0 sets mFlagOne and bit 1 sets mCallForward: a flag byte of 3 sets both, and 2 sets
        // only the forward flag.
        final int theFlags = aMessage[theIndex++];
        mFlagOne     = ( theFlags & 0x1 ) != 0;
        mCallForward = ( theFlags & 0x2 ) != 0;
        Logger.info( "NearEndGroupMessage:NearEndGroupMessage " + " flags=" + theFlags + ",mIsCallForward=" + mCallForward );
        
        final int theTitleLength = Message2.parseInt( aMessage, theIndex, 2 );
        theIndex += 2;

        // With a zero length no title is decoded, so mTitle stays null and hasExtraInfo returns
        // false.
        if( theTitleLength > 0 )
        {
            mTitle = ByteDecoder.decode( aMessage, theIndex, theTitleLength ).toString();
        }
    }

    @Override
    public final MessageType getType()
    {
        return MessageType.NEAR_END_GROUP;
    }

    public final boolean isFlagOne()
    {
        return mFlagOne;
    }
    
    public final boolean isCallForward()
    {
        return mCallForward;
    }
    
    @Override
    public final String toString()
    {
        return super.toString()+" [mAudioCodecs=" + mAudioCodecs + ", mServiceId=" + mServiceId + ", mCallerString=" + mCallerString + ", mLocalAddress=" + mLocalAddress + ", mLocalPort=" + mLocalPort + ", mCallType=" + mCallType + ", mPingId=" + mPingId + ", mTitle=" + mTitle + "]";
    }

    /**
     * Returns the list held by this message, not a copy.
     */
    public final ArrayList<AudioMode> getAudioCodecs()
    {
        return mAudioCodecs;
    }

    public final TServiceId getServiceId()
    {
        return mServiceId;
    }

    public final String getCallerString()
    {
        return mCallerString;
    }

    public final InetAddress getLocalAddress()
    {
        return mLocalAddress;
    }

    public final int getLocalPort()
    {
        return mLocalPort;
    }

    public final CallType getCallType()
    {
        return mCallType;
    }

    public final String getTitle()
    {
        return mTitle;
    }

    /** The caller's id, as getCallerString. */
    public final String getUserId()
    {
        return mCallerString;
    }

    /** Whether the server sent caller details (the title). */
    public final boolean hasExtraInfo()
    {
        return mTitle != null;
    }

    public final String getExtraInfo()
    {
        return mTitle;
    }

    /** The calling user as the call keeps it. */
    public final String getUserInfo()
    {
        return mCallerString;
    }

}
