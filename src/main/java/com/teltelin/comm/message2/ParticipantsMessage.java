/*
 * Parses a version 3 participants list into ActionCallback entries, each carrying a call id, a
 * user id and four screen rectangles, one per orientation. The constructor reads the call id and
 * stream id from the first 8 bytes, then a 4-byte sequence id and a 2-byte participant count. It
 * then moves a running index through each participant record in turn. readRect writes into the
 * rectangles that each ActionCallback already holds.
 */
package com.teltelin.comm.message2;

import android.graphics.Rect;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.call.Orientation;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.util.ByteDecoder;
import com.teltelin.participant.ActionCallback;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

public final class ParticipantsMessage extends StreamMessage
{
    private ArrayList<ActionCallback> mParticipants;
    private long                     mSequenceId;

    public ParticipantsMessage( byte[] aMessage, int aVersion )
    {
        // Any other version is logged and the constructor returns early, leaving mParticipants
        // null and mSequenceId 0; toString allows for the null list.
        if( aVersion != 3 )
        {
            Logger.error( "ParticipantsMessage:ParticipantsMessage invalid message version " + aVersion + ". Supported version is 3");
            return;
        }
        
        parseCallId( aMessage, 0 );
        
        readStreamId( aMessage );
        
        // call id and stream id occupy the first 8 bytes
        int theIndex = 8;
        
        mSequenceId = Message2.parseLong( aMessage, theIndex, 4 );
        theIndex += 4;

        final int theNumOfParticipants = Message2.parseInt( aMessage, theIndex, 2 );
        theIndex += 2;
        
        mParticipants = new ArrayList<ActionCallback>( theNumOfParticipants );

        for( int thePartId = 0; thePartId < theNumOfParticipants; ++thePartId )
        {
            long theCallId = Message2.parseLong( aMessage, theIndex, 4 );
            theIndex += 4;
            
            // The length includes the service byte that comes before the text, so the string
            // itself is theStringLength - 1 bytes.
            final int theStringLength = Message2.parseInt( aMessage, theIndex, 2 );
            theIndex += 2;
            
            final TServiceId theServiceId = TServiceId.fromValue( aMessage[theIndex++] );
            final String theStringValue = new String( aMessage, theIndex, theStringLength-1 );
            theIndex += theStringLength-1;
            UserId theUserId = new UserId( theStringValue, theServiceId );
            
            // The details field is stepped over using its declared length.
            final int theBlockedIdDetailsLength = Message2.parseInt( aMessage, theIndex, 2 );
            theIndex += 2;
            
            ByteDecoder.decode( aMessage, theIndex, theBlockedIdDetailsLength ).toString();
            theIndex += theBlockedIdDetailsLength;
            
            ActionCallback theActionCallback = new ActionCallback( theCallId, theUserId );
            // parse returns the number of bytes it consumed, which moves the index to the start of
            // the rectangle block.
            theIndex += theActionCallback.parse( aMessage, theIndex );
            
            // Four 8-byte rectangles follow in the order portrait, landscape right, upside down,
            // landscape left, and each readRect call returns the next offset.
            Rect[] theRectNoRotation = theActionCallback.getRects();
            theIndex = readRect( aMessage, theIndex, theRectNoRotation[Orientation.PORTRAIT.getIndex()] );
            theIndex = readRect( aMessage, theIndex, theRectNoRotation[Orientation.LANDSCAPE_RIGHT.getIndex()] );
            theIndex = readRect( aMessage, theIndex, theRectNoRotation[Orientation.UPSIDE_DOWN.getIndex()] );
            theIndex = readRect( aMessage, theIndex, theRectNoRotation[Orientation.LANDSCAPE_LEFT.getIndex()] );
            Logger.info( "ParticipantsMessage:ParticipantsMessage " + thePartId + ": " + theActionCallback );
            
            mParticipants.add( theActionCallback );
        }
    }

    /**
     * Reads left, top, width and height as 2-byte values and stores right and bottom as edges, not
     * sizes: 10, 20, 100, 50 become left 10, top 20, right 110, bottom 70. The Rect must already
     * exist because its fields are set in place; the result is aOffset + 8.
     */
    private static int readRect( byte[] aMessage, int aOffset, Rect rect )
    {
        rect.left = Message2.parseInt( aMessage, aOffset, 2 );
        aOffset += 2;
        rect.top = Message2.parseInt( aMessage, aOffset, 2 );
        aOffset += 2;
        rect.right = Message2.parseInt( aMessage, aOffset, 2 ) + rect.left;
        aOffset += 2;
        rect.bottom = Message2.parseInt( aMessage, aOffset, 2 ) + rect.top;
        aOffset += 2;
        return aOffset;
    }
    
    @Override
    public final MessageType getType()
    {
        return MessageType.PARTICIPANTS_MESSAGE;
    }

    /**
     * Returns the list itself, or null when the version was rejected.
     */
    public final ArrayList<ActionCallback> getParticipants()
    {
        return mParticipants;
    }
    
    public final long getSequenceId()
    {
        return mSequenceId;
    }

    @Override
    public final String toString()
    {
        return super.toString()+" [mParticipants=" + ( mParticipants == null ? "null" : String.valueOf( mParticipants.size() ) ) + ", mSequenceId=" + mSequenceId + "]";
    }

}
