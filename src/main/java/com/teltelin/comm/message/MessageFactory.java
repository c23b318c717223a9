package com.teltelin.comm.message;

import java.io.DataInputStream;

/**
 * The protocol messages factory, creates messages based on content
 */

public final class MessageFactory extends VersionedMessage {

	/**
	 * Create a legacy command message.
	 * 
	 * @param inputStream
	 * @return the Message2 message
	 */
	public static Message2 readLegacyMessage(DataInputStream inputStream) {
		return  new CommandMessage(inputStream);
	}
	
	/**
	 * Create a basic OpCode message.
	 * 
	 * @param inputStream
	 * @return the Message2 message
	 */
	public static Message2 readBasicMessage(DataInputStream inputStream) {
		return  new ClientAddressMessage(inputStream, (byte) 0);
	}
}
