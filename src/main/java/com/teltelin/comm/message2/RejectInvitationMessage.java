/*
 * Parses a version 1 reject-invitation message into the rejecting user's id and two reasons. After
 * the 4-byte call id come a 2-byte length, a service byte, the user string, a 4-byte reason and a
 * 2-byte reduced reason. A running index reads them strictly in that order.
 */
package com.teltelin.comm.message2;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

public final class RejectInvitationMessage extends CallIdMessage
{
    private UserId                mUserId;
    private CallDisconnectReason  mReducedReason;
    private DestinationError      mReason;

    @Override
    public final MessageType getType()
    {
        return MessageType.REJECT_INVITATION;
    }
    
    public RejectInvitationMessage( byte[] aMessage, int aVersion )
    {
        // For any other version the constructor logs and returns, so all three fields here stay
        // null.
        if( aVersion != 1 )
        {
            Logger.error( "RejectInvitation:RejectInvitation version " + aVersion + " isnt supported." );
            return;
        }
        
        parseCallId( aMessage, 0 );
        
        // the call id occupies the first 4 bytes
        int theIndex = 4;
        
        // The length counts the service byte too, so the string is theStringLength - 1 bytes long;
        // a length of 1 gives an empty user string.
        final int theStringLength = Message2.parseInt( aMessage, theIndex, 2 );
        
        theIndex += 2;
        
        final TServiceId theServiceId = TServiceId.fromValue( aMessage[theIndex++] );
        final String theStringValue = new String( aMessage, theIndex, theStringLength-1 );
        
        theIndex += theStringLength-1;
        
        mUserId = new UserId( theStringValue, theServiceId );

        // The full reason comes first as 4 bytes; the 2-byte reduced reason comes right after it.
        mReason = DestinationError.fromValue( Message2.parseLong( aMessage, theIndex, 4 ) );
        theIndex += 4;
        
        // This is the last field, so the index is not advanced after it.
        mReducedReason = CallDisconnectReason.fromValue( Message2.parseLong( aMessage, theIndex, 2 ) );
    }

    public final CallDisconnectReason getReducedReason()
    {
        return mReducedReason;
    }

    public final DestinationError getReason()
    {
        return mReason;
    }

    public final UserId getUserId()
    {
        return mUserId;
    }
    
    @Override
    public final String toString()
    {
        return super.toString()+" [mUserId=" + mUserId + ", mReducedReason=" + mReducedReason + ", mReason=" + mReason + "]";
    }

}
