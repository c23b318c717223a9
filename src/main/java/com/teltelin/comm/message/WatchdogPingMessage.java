/*
 * Keep-alive ping whose writeTo emits the single byte 'W' from a shared static array; stream
 * failures are rethrown unchecked, and notifyListener only delegates to Message2 but is made final
 * here.
 */
package com.teltelin.comm.message;

import java.io.OutputStream;

public final class WatchdogPingMessage extends Message2 {

    private static final byte[] PING_PAYLOAD = new byte[] { 'W' }; 
    
	public WatchdogPingMessage() {}

    @Override
    public final MessageType getType() {
		return MessageType.WATCHDOG_PING;
	}

    @Override
    public final void writeTo( OutputStream os ) {
        try {
            os.write( PING_PAYLOAD );
        } catch ( Throwable t ) {
            throw rethrow( t );
        }
    }

    @Override
    final void notifyListener() {
        super.notifyListener();
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
