/*
 * Builds the messages for UDP packets led by 'A' and '<'; each static method hands the stream to a
 * message constructor that does the parsing.
 */
package com.teltelin.comm.message;

import java.io.DataInputStream;

public final class ResponseMessageFactory extends VersionedMessage {
	
	 public static Message2 createResponse(DataInputStream io) {
		 
		 return new CommandMessage(io, (byte)0);
	
	}
	

	public static Message2 createRequest(DataInputStream io) {
		 
		return new ClientAddressMessage(io);
	
	}

}
