/*
 * Represents one video fragment with layer and sub-layer ids, either wrapped around caller data
 * for sending or read from an input stream. Reading takes an 18-byte header and then reads the
 * payload into a buffer picked by size. The header holds the frame number and sequence number (2
 * bytes each), the stream id at bytes 4 to 7, the call id at 8 to 11, the layer ids at 12 and 13,
 * and the size at 14 to 17. writeTo sends a 'v', 'v' marker followed by the same 18-byte layout
 * and the payload from dataOffset.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.VideoFragment;
import com.teltelin.media.MediaBufferPool;
import com.teltelin.logging.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class VideoMediaFragmented2Message extends StreamMessage implements VideoFragment
{
    protected byte[]    data;
    protected int       dataOffset;
    protected int       frameSize;
    protected int       frameNumber;
    protected int       sequenceNumber;
    protected byte      layerId;
    protected byte      subLayerId;
    protected long      timestamp;
    
    /**
     * One static header buffer is shared by every instance, so stream parses must not run at the
     * same time on different threads.
     */
    private static byte[] headerBuffer = new byte[18];
    
    /**
     * Constructs new fragmented video media message
     * 
     * @param aStreamId stream id
     * @param aCallId call id
     * @param aData byte data
     * @param aBeginOffset First position of valid data
     * @param aDataSize data size
     * @param aLayerId layer id
     * @param aSubLayerId sub layer id
     * @param aFrameNumber frame number
     */
    public VideoMediaFragmented2Message( long aStreamId, long aCallId, byte[] aData, 
            int aBeginOffset, int aDataSize, int aLayerId, int aSubLayerId, int aFrameNumber )
    {
        // The payload array is referenced, not copied, so it must stay unchanged until writeTo has
        // run.
        super( aCallId, aStreamId );

        frameNumber = aFrameNumber;
        data        = aData;
        frameSize   = aDataSize;
        dataOffset  = aBeginOffset;
        // Each layer id keeps only its low 8 bits, so 300 is stored as 44.
        layerId     = (byte)aLayerId;
        subLayerId  = (byte)aSubLayerId;

        timestamp = System.currentTimeMillis();
    }

    public VideoMediaFragmented2Message( DataInputStream aDIS ) throws IOException
    {
    	// Blocks until the full 18-byte header is read, or throws EOFException if the stream ends
    	// first.
    	aDIS.readFully( headerBuffer );

        int idx = 0;
        frameNumber = parseInt( headerBuffer, idx, 2 );
        idx += 2;
        
        sequenceNumber = parseInt( headerBuffer, idx, 2 );
        idx += 2;
        
        // Works only because idx is 4 at this point, the fixed offset readStreamId reads from.
        idx += readStreamId( headerBuffer );
        
        parseCallId( headerBuffer, idx );
        idx += 4;
        
        // The layer ids are raw signed bytes, copied without masking.
        this.layerId    = headerBuffer[idx++];
        this.subLayerId = headerBuffer[idx++];
        
        frameSize = Message2.parseInt( headerBuffer, idx, 4 );

        // A negative declared size ends the parse with IOException before any payload is read.
        if( frameSize < 0 )
        {
            throw new IOException( "Invalid video frame size " + frameSize );
        }

        // Payloads up to 1200 bytes go into a small pooled buffer and those up to 7000 into a
        // large one, always from index 0, so dataOffset stays 0.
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
            Logger.warn( "VideoMediaFragmented2Message:VideoMediaFragmented2Message frame size exceeds pre-allocated data size, allocating new byte array" );
            // Anything above 7000 bytes gets its own array, exactly frameSize long.
            data = readFrame( aDIS, frameSize );
        }
    }

    /**
     * Reads aSize bytes, growing the array step by step: 8192 bytes first, then double the bytes
     * read so far, never past aSize. For 10000 bytes that is 8192 and then 10000, with the second
     * readFully reading only the last 1808. Allocation thus follows the data actually received.
     */
    private static byte[] readFrame( DataInputStream aDIS, int aSize ) throws IOException
    {
        byte[] theBuffer = new byte[0];
        int theRead = 0;
        while( theRead < aSize )
        {
            // Done in long so doubling theRead cannot overflow int.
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
        // vv header
        aOutputStream.write( 'v' );
        aOutputStream.write( 'v' );
        
        // write frame number
        aOutputStream.write( (byte)( frameNumber & 0xFF ) );
        // Low byte first, 16 bits only: frame number 258 goes out as 02 01.
        aOutputStream.write( (byte)( ( ( frameNumber & 0xFF00) >> 8 ) & 0xFF ) );
        
        // write sequence number
        aOutputStream.write( (byte)( 0 ) );
        // The sequence number field is written as two zero bytes.
        aOutputStream.write( (byte)( 0 ) );
        
        writeStreamId( aOutputStream );
        
        writeCallId( aOutputStream );

        // The layer bytes sit between the call id and the frame size, as in the parse.
        aOutputStream.write( layerId );
        aOutputStream.write( subLayerId );

        // write frame size
        aOutputStream.write( (byte)( frameSize & 0x00FF ) ); 
        // Little-endian: a size of 9000 (0x2328) is sent as 28 23 00 00.
        aOutputStream.write( (byte)( ( frameSize & 0x0000FF00) >> 8 ) ); 
        aOutputStream.write( (byte)( ( frameSize & 0x00FF0000) >> 16 ) );
        aOutputStream.write( (byte)( ( frameSize & 0xFF000000) >> 24 ) );
 
        // The payload comes last, frameSize bytes from dataOffset.
        aOutputStream.write( data, dataOffset, frameSize );
    }
 
    @Override
    public final MessageType getType()
    {    
        return MessageType.VIDEO_FRAGMENTED_2;
    }

    // video frame methods
    @Override
    public final byte[] getData()
    {
        // The array returned may be a pooled buffer; only frameSize bytes from the data offset
        // belong to this fragment.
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

    @Override
    public final byte getLayerId()
    {
        return layerId;
    }

    @Override
    public final byte getSubLayerId()
    {
        return subLayerId;
    }
    
}
