/*
 * Sends a fixed five-byte info request: two marker bytes, a byte of 1 and two zero bytes. The
 * constructor fills the array per instance and writeTo writes it unchanged; the type is
 * FRINGIN_INFO_REQUEST.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.OutputStream;

public final class TeltelinInInfoRequestMessage extends Message2 {

    byte[] payload = new byte[5];
    
	public TeltelinInInfoRequestMessage() {
		payload[0] = '$';
		payload[1] = 'g';
		payload[2] = 1;
		payload[3] = 0;
		payload[4] = 0;
	}

    @Override
    public final void writeTo( OutputStream out ) {
        try {
            out.write( payload )  ;
            Logger.debug("teltelinIn - teltelinInInformationRequest:serialize - message sent");
        } catch ( Throwable t ) {
            // Stream failures are rethrown unchecked, and the debug log line is then skipped.
            throw rethrow( t );
        }
    }

    @Override
    public final MessageType getType() {
		return MessageType.FRINGIN_INFO_REQUEST;
	}

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }

}
