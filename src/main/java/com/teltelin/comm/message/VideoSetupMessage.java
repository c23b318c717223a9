/*
 * Carries video stream setup: an optional codec, stream id, bitrate, frame rate, width, height and
 * opaque codec config bytes. The constructor parses a flag byte, a four-byte codec code if the
 * flag is 1, stream id, four-byte bitrate, frame rate, four-byte width and height, and takes all
 * remaining bytes as config. writeTo writes 'v','s' and a two-byte little-endian length, then the
 * same fields in the same order, then the config.
 */
package com.teltelin.comm.message;

import com.teltelin.VideoCodec;

import java.io.OutputStream;

public final class VideoSetupMessage extends Message2 {

    private VideoCodec codec;
    private byte streamId;
    private byte frameRate;
    private int width;
    private int height;
    private byte[] codecConfig;
    private int bitrate;
    
    public VideoSetupMessage( byte[] data ) {
        int offset = 0;
        // Only 1 means a codec code follows; any other value leaves codec null.
        int codecInfoPresent = parseInt( data, offset, 1 );
        offset ++;
        
        if( codecInfoPresent == 1 )
        {
            int codecValue = parseInt( data,offset, 4 );
            this.codec = VideoCodec.fromCode( codecValue );
            offset += 4;
        }
        
        this.streamId = data[ offset++ ];
        
        this.bitrate = parseInt( data, offset, 4 );
        offset = offset + 4;
        
        this.frameRate = data[ offset++ ];
        
        this.width = parseInt(data, offset, 4 );
        offset = offset + 4;
        
        this.height = parseInt(data, offset, 4);
        offset = offset + 4;
                
        // E.g. a 30-byte payload with codec has 1+4+1+4+1+4+4 = 19 fixed bytes, leaving 11 config
        // bytes; with no extra bytes the config is empty.
        this.codecConfig = new byte[ data.length - offset ]; 
        System.arraycopy(data, offset, codecConfig, 0, codecConfig.length);
    }
    
    @Override
    public final void writeTo( OutputStream out )
    {
        try {
            byte[] message;
            int offset = 0;
            
            boolean useCodec = ( this.codec != null );
            
            int codecSize = ( useCodec ? 4 : 0 );
            // The 5 covers 'v','s', the two length bytes and the codec flag byte.
            int headerSize =  5 + codecSize;
            // E.g. with a codec, 9 + 14 = 23 bytes; without one, 19.
            int size = headerSize + 1 + 4 + 1 + 4 + 4;
            
            message = new byte[size];
            
            message[offset++] = 'v';
            message[offset++] = 's';
            
            // The length excludes the marker and the length bytes; e.g. with a codec and an
            // 11-byte config, 23 - 4 + 11 = 30, the payload size the constructor parses.
            int sizeWithBody = message.length - 4 + ( codecConfig != null ? codecConfig.length : 0 );
            
            message[offset++] = (byte) ( sizeWithBody & 0xFF );
            message[offset++] = (byte) ( ( sizeWithBody & 0xFF00 ) >> 8 );


            // 1 when a codec code follows, 0 otherwise
            message[offset++] = (byte) ( ( useCodec ? 1 : 0 ) & 0xFF );
           
            if( useCodec )
            {
                long codecValue = this.codec.getCode();
                Message2.writeLong( codecValue, message, offset );
                // Advancing by 4 matches the four-byte code the constructor reads.
                offset = offset + 4;            
            }
             
            message[offset++] = this.streamId;

            Message2.writeLong( bitrate, message, offset);
            offset += 4;

            message[offset++] = this.frameRate;

            Message2.writeLong( width, message, offset);
            offset += 4;

            // This is the last fixed field, so offset need not advance.
            Message2.writeLong( height, message, offset );

            out.write( message );
            // A null config writes nothing and is also left out of the length above.
            if( codecConfig != null )
            {
                out.write(codecConfig);
            }

        }
        
        catch( Throwable t )
        {
            throw rethrow( t );
        }
        
    }

    @Override
    public final MessageType getType()
    {
        return MessageType.VIDEO_SETUP;
    }
    
    @Override
    public final String toString() {
        return super.toString() + (codec != null ? " Codec="+ codec.name() : " No Codec") + " Stream="+streamId + " Vol." +
        "length="+ (codecConfig == null ? 0 : codecConfig.length) + ", mFramerate=" + frameRate;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
