/*
 * Represents one video frame of a stream, either wrapped around caller data for sending or read
 * from an input stream. Reading takes a fixed 16-byte header, then reads the frame bytes into a
 * buffer picked by size. The header holds the frame number and sequence number (2 bytes each), the
 * stream id, the call id and a 4-byte frame size. writeTo sends a 'v', 'w' marker, then the same
 * 16-byte layout, then the frame bytes from dataOffset.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.VideoFrame;
import com.teltelin.media.MediaBufferPool;
import com.teltelin.logging.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class VideoMedia2Message extends StreamMessage implements VideoFrame
{
    protected byte[]    data;
    protected int       dataOffset;
    protected int       frameSize;
    protected int       frameNumber;
    protected int       sequenceNumber;
    protected long      timestamp;
    
    /**
     * Static, so every stream parse in the process shares this one header buffer; parses must not
     * overlap across threads.
     */
    private static byte[] headerBuffer = new byte[16];
    
    /**
     * Constructs new video media message
     * 
     * @param aStreamId stream id
     * @param aCallId call id
     * @param aData byte data
     * @param aBeginOffset First position of valid data
     * @param aDataSize data size
     * @param aFrameNumber frame number
     */
    public VideoMedia2Message( long aStreamId, long aCallId, byte[] aData, 
            int aBeginOffset, int aDataSize, int aFrameNumber )
    {
        // The data is not copied: the message points at the caller's array from aBeginOffset for
        // aDataSize bytes, and only the creation time is recorded.
        super( aCallId, aStreamId );

        frameNumber = aFrameNumber;
        data        = aData;
        frameSize   = aDataSize;
        dataOffset  = aBeginOffset;

        timestamp = System.currentTimeMillis();
    }

    public VideoMedia2Message( DataInputStream aDIS ) throws IOException
    {
        // readFully blocks until all 16 header bytes arrive, or throws EOFException if the stream
        // ends first.
        aDIS.readFully( headerBuffer );

        int idx = 0;
        frameNumber = parseInt( headerBuffer, idx, 2 );
        idx += 2;
        
        sequenceNumber = parseInt( headerBuffer, idx, 2 );
        idx += 2;
        
        // readStreamId reads bytes 4 to 7, which is exactly where idx stands at this point, and
        // returns 4.
        idx += readStreamId( headerBuffer );
        
        parseCallId( headerBuffer, idx );
        idx += 4;

        frameSize = Message2.parseInt( headerBuffer, idx, 4 );

        // A negative size is rejected before any buffer is chosen or read.
        if( frameSize < 0 )
        {
            throw new IOException( "Invalid video frame size " + frameSize );
        }

        // Sizes up to 1200 use a small pooled buffer and sizes up to 7000 a large one. The frame
        // fills data from index 0 and dataOffset stays 0. A size of 0 reads nothing.
        if( frameSize <= 1200 )
        {
            data        = MediaBufferPool.getSmallBuffer();
            aDIS.readFully( data, 0, frameSize );
        }
        else if( frameSize <= 7000 )
        {
            data        = MediaBufferPool.getLargeBuffer();
            aDIS.readFully( data, 0, frameSize );
        }
        else
        {
            // Larger frames get an array of exactly frameSize bytes from readFrame.
            Logger.warn( "VideoMedia2Message:VideoMedia2Message frame size(" + frameSize + "B,#"+frameNumber+") exceeds pre-allocated data size, allocating new byte array" );
            data = readFrame( aDIS, frameSize );
        }
    }

    /**
     * Reads aSize bytes into an array that grows as data arrives. The first step is 8192 bytes and
     * each later step doubles, capped at aSize. For 20000 bytes the array grows 8192, 16384,
     * 20000, with one readFully per step for just the new part. A stream that ends early throws
     * EOFException before the whole declared size is allocated.
     */
    private static byte[] readFrame( DataInputStream aDIS, int aSize ) throws IOException
    {
        byte[] theBuffer = new byte[0];
        int theRead = 0;
        while( theRead < aSize )
        {
            // The long arithmetic keeps theRead * 2 from overflowing int for large sizes.
            final int theNext = (int)Math.min( (long)aSize, Math.max( (long)theRead * 2, 8192L ) );
            final byte[] theGrown = new byte[theNext];
            System.arraycopy( theBuffer, 0, theGrown, 0, theRead );
            theBuffer = theGrown;
            aDIS.readFully( theBuffer, theRead, theNext - theRead );
            theRead = theNext;
        }
        return theBuffer;
    }

    @Override
    public final void writeTo( OutputStream aOutputStream ) throws IOException
    {
        // vw header
        aOutputStream.write( 'v' );
        aOutputStream.write( 'w' );
        
        // write frame number
        aOutputStream.write( (byte)( frameNumber & 0xFF ) );
        // Only the low 16 bits go out, low byte first, so frame number 70000 is sent as 4464.
        aOutputStream.write( (byte)( ( ( frameNumber & 0xFF00) >> 8 ) & 0xFF ) );
        
        // write sequence number
        aOutputStream.write( (byte)( 0 ) );
        // The sequence number is sent as 0 whatever the field holds.
        aOutputStream.write( (byte)( 0 ) );
        
        // The stream id comes before the call id, the same order the stream constructor reads
        // them.
        writeStreamId( aOutputStream );
        
        writeCallId( aOutputStream );

        // write frame size
        aOutputStream.write( (byte)( frameSize & 0x00FF ) ); 
        // Four bytes, low byte first: frameSize 1500 (0x05DC) goes out as DC 05 00 00.
        aOutputStream.write( (byte)( ( frameSize & 0x0000FF00) >> 8 ) ); 
        aOutputStream.write( (byte)( ( frameSize & 0x00FF0000) >> 16 ) );
        aOutputStream.write( (byte)( ( frameSize & 0xFF000000) >> 24 ) );
 
        // Sends frameSize bytes starting at dataOffset; parsed messages have offset 0.
        aOutputStream.write( data, dataOffset, frameSize );
    }
 
    @Override
    public final MessageType getType()
    {    
        return MessageType.VIDEO_MEDIA_2;
    }

    // video frame methods
    @Override
    public final byte[] getData()
    {
        // Returns the backing array itself; the frame is frameSize bytes from the data offset, not
        // necessarily the whole array.
        return data;
    }

    @Override
    public final int getFrameSize()
    {
        return frameSize;
    }

    @Override
    public final int getFrameNumber()
    {
        return frameNumber;
    }

    @Override
    public final int getSequenceNumber()
    {
        return sequenceNumber;
    }
    
}
