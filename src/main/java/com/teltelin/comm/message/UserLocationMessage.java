/*
 * Serializes a user's location to a stream. writeTo emits a five-byte header (35, 'y', 1 and a
 * little-endian 16-bit length), then the user identity bytes and a 12-byte block of latitude,
 * longitude and timestamp written by Message2 helpers. After that come the name with a one-byte
 * length, the precision as two bytes, and the address with a one-byte length. The constructor
 * turns a null or empty name or address into "", so writeTo can call getBytes on them.
 */
package com.teltelin.comm.message;

import android.text.TextUtils;

import com.teltelin.UserIdentity;

import java.io.OutputStream;

public final class UserLocationMessage extends Message2 {

    private int timestamp;
    private float longitude;
    private float latitude;
    private UserIdentity user;
    private String name;
    private int precision;
    private String address;

    public UserLocationMessage(float latitude, float longitude, int timestamp, UserIdentity user, String name,
            int precision, String address ) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.user = user;
        this.name = TextUtils.isEmpty( name ) ? "" : name;
        this.precision = precision;
        this.address = TextUtils.isEmpty( address ) ? "" : address;
    }


    @Override
    public final void writeTo( OutputStream out ) {
        try {
            byte[] buffer = new byte[5];
            buffer[ 0 ] = 35;
            buffer[ 1 ] = 'y';
            buffer[ 2 ] = 1;
            // Lengths count encoded bytes in the default charset, not characters.
            final int nameDataLength = name.toString().getBytes().length;
            final int addressDataLength = address.toString().getBytes().length;
            // E.g. a 3-byte name and a 10-byte address give 3 + 17 + 10 = 30, stored as buffer[3]
            // = 30 and buffer[4] = 0.
            int length = ( nameDataLength + 17 + addressDataLength );
            buffer[ 4 ] = (byte)( ( length & 0xFF00 ) >> 8 & 0xFF );
            buffer[ 3 ] = (byte)( length & 0xFF );
            out.write( buffer );
            byte[] userIdentityBytes = user.getBytes();
            out.write( userIdentityBytes );
            byte[] positionBuffer = new byte[12];
            Message2.writeFloat( latitude, positionBuffer, 0 );
            Message2.writeFloat( longitude, positionBuffer, 4 );
            Message2.writeLong( timestamp, positionBuffer, 8 );
            out.write( positionBuffer );
            // OutputStream.write(int) sends only the low 8 bits of the length.
            out.write( nameDataLength );
            // An empty name writes only its zero length byte, and the same holds for the address
            // below.
            if ( nameDataLength > 0 ) {
                out.write( name.toString().getBytes() );
            }
            byte[] int16buff = new byte[2];
            Message2.writeShort(precision,int16buff, 0);
            out.write(int16buff);

            out.write( addressDataLength );
            if ( addressDataLength > 0 ) {
                out.write( address.toString().getBytes() );
            }
        } catch ( Throwable t ) {
            // Stream failures are rethrown unchecked without wrapping.
            throw rethrow( t );
        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.USER_LOCATION_MESSAGE;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
