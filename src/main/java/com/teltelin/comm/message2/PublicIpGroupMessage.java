/*
 * Parses a public IP group message: a 4-byte IPv4 address at offset 0, a 2-byte port at offset 4
 * and the call id from offset 6. If the address cannot be built, construction stops with
 * MessageParseException. A constructed instance therefore always has a non-null address, and
 * toString depends on that.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class PublicIpGroupMessage extends CallIdMessage
{
    private InetAddress mAddress;
    private int         mPort;
    
    /**
     * Analyses PublicIPGroup message and extracts address and port. Message
     * bytes are passed as parameter.
     * 
     * @param aMessage message data reference
     */
    public PublicIpGroupMessage( byte[] aMessage ) throws MessageParseException
    {
        int index = 0;
        byte[] theIPV4Address = new byte[4];
        System.arraycopy( aMessage, index, theIPV4Address, 0, 4 );
        index += 4;
        try
        {
            mAddress = InetAddress.getByAddress( theIPV4Address );
        }
        catch( UnknownHostException e )
        {
            Logger.error( "PublicIPGroupMessage:PublicIPGroupMessage Error parsing the IP address" );
            e.printStackTrace();
            // The cause is logged and printed, and the thrown exception carries only a message.
            throw new MessageParseException( "Error parsing the IP address" );
        }
        mPort = Message2.parseInt( aMessage, index, 2 );
        
        index += 2;
        
        parseCallId( aMessage, index );
    }
    
    public final InetAddress getAddress()
    {
        return mAddress;
    }
    public final int getPort()
    {
        return mPort;
    }

    @Override
    public final MessageType getType()
    {
        return MessageType.PUBLIC_IP_GROUP;
    }

    @Override
    public final String toString()
    {
        return super.toString()+" Address="+mAddress.toString()+" Port="+mPort;
    }
}
