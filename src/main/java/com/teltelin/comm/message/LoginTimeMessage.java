/*
 * Builds the '#r' login-timing report: a 9-byte header with version 2, payload size and login
 * time, then the login source name, a reconnect flag and one 35-byte record per connection
 * attempt. writeTo consumes its own state: it shifts mLoginTime in place and clears the attempts
 * list, so a second call would send a different time and no attempts.
 */
package com.teltelin.comm.message;

import com.teltelin.connection.ConnectionInfo;
import com.teltelin.logging.Logger;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/*
 * The Class LoginTimeMessage.
 */
public final class LoginTimeMessage extends Message2 {

    private ArrayList<com.teltelin.connection.ConnectionInfo> mAttempts;



    private long mLoginTime;

    private LoginSource source;

    private boolean reconnect;

    public LoginTimeMessage(long loginTime,
	    ArrayList<com.teltelin.connection.ConnectionInfo> attempts, LoginSource source, boolean isReconnect) {
	this.mLoginTime = loginTime;
	this.mAttempts = attempts;
	this.source = source;
	this.reconnect = isReconnect;

    }

    @Override
    public MessageType getType() {
	return MessageType.LOGIN_TIME;
    }

    
    /**
     * Encodes the low 16 bits least significant first; 300 (0x012C) gives {0x2C, 0x01}.
     */
    private static byte[] toBytes(int i) {
	  byte[] result = new byte[2];
	 
	  result[0] = (byte) (i);
	  result[1] = (byte) (i >>> 8);
	 
	  return result;
	}
    
    @Override
    public void writeTo(OutputStream stream) {
	try {

	Logger.instance.debug("LoginTimeMessage serialize");
	Logger.instance.debug("LoginTimeMessage mIsReccconect=" + this.reconnect
		+ ",mAttempts.size()=" + this.mAttempts.size()
		+ ",mLoginTime=" + this.mLoginTime );

	byte[] buffer = new byte[9];

	buffer[0] = '#';
	buffer[1] = 'r';
	
	buffer[2] = 2;
	
	// Bytes 5 to 8 take the low 32 bits of the login time, least significant first; the shifts
	// change the mLoginTime field itself.
	buffer[5] = (byte) (this.mLoginTime & 0xFF);
	this.mLoginTime >>= 8;
	buffer[6] = (byte) (this.mLoginTime & 0xFF);
	this.mLoginTime >>= 8;
	buffer[7] = (byte) (this.mLoginTime & 0xFF);
	this.mLoginTime >>= 8;
	buffer[8] = (byte) (this.mLoginTime & 0xFF);

	// The size counts every byte after the size field: 4 time bytes, the source length, reconnect
	// and count bytes, the source name, and 35 bytes per attempt (2+4+2+2+2+2+1+2+18). OpenApp
	// with two attempts gives 7+70+7 = 84, sent as 84 then 0.
	int msgSize = 7 + (this.mAttempts.size() * 35) + this.source.toString().getBytes().length;

	Logger.instance.debug("LoginTimeMessage msgSize=" + msgSize);
	buffer[3] = (byte) (msgSize & 0xFF);
	buffer[4] = (byte) ((msgSize >> 8) & 0xFF);

	stream.write(buffer);
	
	//LoginSource
	stream.write(this.source.toString().getBytes().length);
	stream.write(this.source.toString().getBytes());

	//IsReconnect
	stream.write(reconnect ? 1 : 0);


	// Attempts count
	stream.write((byte)this.mAttempts.size());
	
	ByteBuffer attemptBuffer = ByteBuffer
		.allocate(this.mAttempts.size() * 35);
	
	for(ConnectionInfo entity: this.mAttempts){
	    
	    // Each record follows the field order counted in msgSize, so changing a field here changes
	    // the 35 there.
	    stream.write(toBytes(entity.responseCode));
	    
	    stream.write(entity.ip[0]);
	    stream.write(entity.ip[1]);
	    stream.write(entity.ip[2]);
	    stream.write(entity.ip[3]);

	    
	    
	    stream.write(toBytes(entity.port));
	    
	    stream.write(toBytes(entity.waitForMsTime));
	    
	    stream.write(toBytes(entity.timeToGetMsAddress));
	    
	    stream.write(toBytes(entity.connectToMsTime));
	    
	    stream.write(entity.errorCode.getCode());
	    
	    stream.write(toBytes(entity.timeToCalculateServerHello));
	    
	    //Free space
	    stream.write(new byte[18]);
	    Logger.instance.debug("LoginTimeMessage entity.responseCode="
			+ entity.responseCode);
		Logger.instance.debug("LoginTimeMessage entity.ip="
			+ entity.ip[0] + "." + entity.ip[1] + "."
			+ entity.ip[2] + "." + entity.ip[3]);
		Logger.instance.debug("LoginTimeMessage entity.port="
			+ entity.port);
		Logger.instance.debug("LoginTimeMessage entity.waitForMSTime="
			+ entity.waitForMsTime);
		Logger.instance.debug("LoginTimeMessage entity.timeToGetMsAdress="
			+ entity.timeToGetMsAddress);
		Logger.instance.debug("LoginTimeMessage entity.connectToMsTime="
			+ entity.connectToMsTime);
		Logger.instance.debug("LoginTimeMessage entity.errorCode="
			+ entity.errorCode);
		Logger.instance.debug("LoginTimeMessage entity.timeTocalculateServerHello="
			+ entity.timeToCalculateServerHello);
	}
	
	// The list is held by reference, so clearing it also empties the list the caller passed in.
	this.mAttempts.clear();
	} catch (Throwable throwable) {
	    // Stream errors leave as unchecked throws that are not declared.
	    throw rethrow(throwable);
	}
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
