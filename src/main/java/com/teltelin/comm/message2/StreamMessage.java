/*
 * Adds a stream id to call-id messages, with helpers that read it from fixed bytes 4 to 7 and
 * write it as four bytes, low byte first.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;

import java.io.IOException;
import java.io.OutputStream;

public abstract class StreamMessage extends CallIdMessage
{
    protected long  mStreamId;
    
    /**
     * For parsing subclasses: mStreamId stays 0 until readStreamId runs.
     */
    public StreamMessage()
    {        
    }
    
    /**
     * Constructs new call stream message
     * 
     * @param aCallId call id
     * @param aStreamId stream id
     */
    public StreamMessage( long aCallId, long aStreamId )
    {
        super( aCallId );
        mStreamId = aStreamId;
    }
    
    /**
     * @return stream id
     */
    public final long getStreamId()
    {
        return mStreamId;
    }
    
    /**
     * Reads bytes 4 to 7 whatever offset the caller is at, so it suits only layouts whose stream
     * id sits right after a 4-byte field. It returns 4 so callers can add it to their index.
     */
    protected final int readStreamId( byte[] aMessage )
    {
        mStreamId = Message2.parseLong( aMessage, 4, 4 );
        
        return 4;
    }
    
    /**
     * Writes the low 32 bits, low byte first: stream id 0x01020304 goes out as 04 03 02 01, and
     * higher bits of the long are dropped.
     */
    protected final void writeStreamId( OutputStream aOutputStream ) throws IOException
    {
        // write stream id
        aOutputStream.write( (byte)( mStreamId & 0x00FF) );
        aOutputStream.write( (byte)((mStreamId & 0x0000FF00) >> 8) );
        aOutputStream.write( (byte)((mStreamId  & 0x00FF0000L)  >> 16 ));
        aOutputStream.write( (byte)((mStreamId & 0xFF000000L) >> 24 ));
    }
    
    @Override
    public String toString()
    {
        return super.toString()+" [mStreamId=" + mStreamId + "]";
    }
}
