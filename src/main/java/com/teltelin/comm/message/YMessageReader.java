/*
 * Reads one 'y' frame body: subcodes 1 to 3 carry a 2-byte little-endian size and payload, and
 * subcodes 1 and 2 become a request or a response message.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.DataInputStream;

/*
 * The Class YMessageReader.
 */
public final class YMessageReader extends ParserBase {

    /**
     * Read y message.
     * 
     * @param inputStream
     *                the input stream
     * 
     */
    public static Message2 readYMessage(DataInputStream inputStream) {
	try {
	Message2 currentMessage = null;

	byte subCode = (byte) inputStream.read();

	byte[] bytes;
	switch (subCode) {
	    case (byte) 1:
	    case (byte) 2:
	    case (byte) 3:
		byte[] tmpSize = new byte[2];
		inputStream.readFully(tmpSize);

		int msgSize = Message2.parseInt(tmpSize, 0, 2);

		bytes = new byte[msgSize];
		inputStream.readFully(bytes);
		break;
	    default:
		bytes = null;
		// Unknown subcodes read no payload and are logged twice, here and below, before null is
		// returned.
		Logger.instance.error("Unknown y message subcod(" + subCode + ")");
	}

	if (subCode == (byte) 1) {
	    currentMessage = new YRequestMessage(bytes);
	} else if (subCode == (byte) 2) {
	    currentMessage = new YResponseMessage(bytes);
	} else {
	    Logger.instance.error("y(" + subCode + ") message unknown");
	}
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
