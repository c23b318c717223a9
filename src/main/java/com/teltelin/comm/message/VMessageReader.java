/*
 * Reads one 'v' frame body and builds the video message matching its subcode byte. Only the 's'
 * setup message has its 2-byte size read here; every other subcode hands the stream to the message
 * constructor, which reads its own data. Unknown subcodes, including -1 at end of stream, throw
 * MessageParseException, which rethrow passes on unchanged.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.message2.VideoMedia2Message;
import com.teltelin.comm.message2.VideoMediaFragmented2Message;

import java.io.DataInputStream;

/**
 * The Class VMessageReader.
 * 
 */
public final class VMessageReader extends VersionedMessage {

    /**
     * Read v message.
     * 
     * @param inputStream
     *                the input stream
     * 
     */
    public static Message2 readVMessage(DataInputStream inputStream) {
	try {
	Message2 currentMessage = null;

	byte subCode = (byte) inputStream.read();

	switch (subCode) {
	    case (byte) 's':
		byte[] bSize = new byte[2];
		inputStream.readFully(bSize);

		// Little-endian size, e.g. bytes 0x10 0x00 give a 16-byte setup payload.
		int size = Message2.parseInt(bSize, 0, 2);

		byte[] subdata = new byte[size];
		inputStream.readFully(subdata);
		currentMessage = new VideoSetupMessage(subdata);
		break;
	    case (byte) 'm':
		currentMessage = new VideoMediaMessage(inputStream);

		break;
	    case (byte) 'n':
		currentMessage = new VideoFragmentedMessage(inputStream);
		
		break;
	    case (byte) 'M':
		currentMessage = new VideoMediaNewMessage(inputStream);

		break;
	    case (byte) 'N':
		currentMessage = new VideoFragmentedNewMessage(inputStream);
		
		break;
	    case (byte) 'p':
		currentMessage = new VideoControlMessage(inputStream);
		break;
	    case (byte) 'v':
		currentMessage = new VideoMediaFragmented2Message(inputStream);
		break;
	    case (byte) 'w':
		currentMessage = new VideoMedia2Message(inputStream);
		break;
	    default:
		throw new MessageParseException("Received v opcode with unknown sub code="
			+ String.valueOf(subCode));
	}
	// Every branch that reaches here has assigned a new message, so null is never returned.
	return currentMessage;
	} catch (Throwable throwable) {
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
