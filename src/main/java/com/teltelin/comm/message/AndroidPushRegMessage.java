/*
 * Serializes a push registration made of a token, an app id and a sandbox flag. writeTo builds a
 * six-byte header: three marker bytes, a little-endian 16-bit length and a '1' or '0' sandbox
 * byte. It then writes the token with a one-byte length prefix and the app id with a two-byte
 * little-endian prefix. Any exception from the stream is rethrown unchecked.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

public final class AndroidPushRegMessage extends Message2 {

	String pushToken;
	String appId;
	boolean sandbox;
	
    public AndroidPushRegMessage( boolean sandbox, final String pushToken, final String appId ) {
        this.pushToken = pushToken;
        this.appId = appId;
        this.sandbox = sandbox;
    }

    @Override
    public final MessageType getType() {
        return MessageType.ANDROID_PUSH_REG_MESSAGE;
    }
    
    @Override
	public final void writeTo( OutputStream out ) {
    	try {
			short pushTokenLength = (short)pushToken.length();
			short appIdLength = (short)appId.length();
			
			// The 3 + 1 equals the four non-text bytes written after the length field (sandbox,
			// token length, two app-id length bytes); e.g. a 10-char token and 5-char app id give
			// 19, written as 19, 0.
			short length = (short)(3 + 1 +pushTokenLength + appIdLength);
	
			byte[] header = new byte[6];
			header[0] = 'c';
			header[1] = 'Z';
			header[2] = '1';
			header[3] = ( (byte)( length & 0xFF ) );
			header[4] = ( (byte)( ( length & 0xFF00 ) >> 8 ) );
			header[5] = (byte) ( sandbox ? '1' : '0' );
			
			// Only the low 8 bits of the token length are sent, so a 300-char token is announced
			// as 44.
			byte[] msg = new byte[] { (byte)( pushTokenLength & 0xFF ) };
			byte[] bPushToken = pushToken.getBytes();
			byte[] msg2 = new byte[] { (byte)( appIdLength & 0xFF ), (byte)( ( appIdLength & 0xFF00) >> 8 ) };
			byte[] bAppId = appId.getBytes();
			
	        out.write( header );
			out.write( msg );
			out.write( bPushToken );
			out.write( msg2 );
			out.write( bAppId );
    	}
    	catch ( Throwable t ) {
    		throw rethrow( t );
    	}
	}

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

}
