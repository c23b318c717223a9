/*
 * Reads one 'u' frame body from the stream and builds the profile message chosen by its subcode
 * byte. Most subcodes carry a 2-byte little-endian size and a payload read in full; subcodes 6 and
 * 7 carry a 4-byte size and are read in chunks by readBytes. Subcodes without a matching message,
 * and unknown ones, yield null.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/*
 * The Class UMessageReader.
 */
public final class UMessageReader extends ParserBase {

    /**
     * Read u message.
     * 
     */
    public static Message2 readUMessage(DataInputStream inputStream) {
	Message2 currentMessage = null;

	try {
	    // read() returns -1 at end of stream, which becomes byte -1, falls to the default branch
	    // and returns null.
	    byte subCode = (byte) inputStream.read();
	    switch (subCode) {
		case (byte) 1:
		case (byte) 2:
		case (byte) 3:
		case (byte) 4:
		case (byte) 5:
		case (byte) 8:
		case (byte) 9:
		case (byte) 11:
		case (byte) 12:
		case (byte) 14:
		case (byte) 15:

		    byte[] bSize2 = new byte[2];
		    inputStream.readFully(bSize2);
		    int bytesRead = bSize2.length;
		    int size2 = Message2.parseInt(bSize2, 0, 2);

		    if (bytesRead != bSize2.length) {
			Logger.instance.error("LowerUMessageReader:readMessage failed to read data size. subCode="
				+ subCode
				+ ", bytesRead="
				+ bytesRead
				+ ", bSize2.length="
				+ bSize2.length
				+ ", size=" + size2);
		    }

		    // A 2-byte size limits these payloads to 65535 bytes.
		    byte[] uStringAsBytes = new byte[size2];
		    inputStream.readFully(uStringAsBytes);

		    switch (subCode) {
			case (byte) 1:
			    currentMessage = new ShortProfileResponseMessage(uStringAsBytes);
			    break;
			case (byte) 2:
			    currentMessage = new ShortSelfProfileMessage(uStringAsBytes);
			    break;
			case (byte) 5:
			    currentMessage = new SelfProfileMessage(uStringAsBytes);
			    break;
			case (byte) 8:
			    currentMessage = new ProfileUpdateMessage(uStringAsBytes);
			    break;
			case (byte) 12:
			    currentMessage = new SelfProfileV2Message(uStringAsBytes);
			    break;
			case (byte) 14:
			    currentMessage = new SelfProfileV3Message(uStringAsBytes);
			    break;
			case (byte) 15:

			    currentMessage = new ProfileStatusMessage(uStringAsBytes);
			    break;
			// Subcodes 3, 4, 9 and 11 have their payload read and dropped, so the next frame
			// starts at the right byte.
			default:
			    Logger.instance.warn("u message Code=" + subCode);
			    break;
		    }
		    break;
		case (byte) 6:
		case (byte) 7:
		    byte[] bSize3 = new byte[4];
		    inputStream.readFully(bSize3);
		    // A 4-byte size whose top bit is set parses as negative and makes readBytes throw.
		    int size3 = Message2.parseInt(bSize3, 0, 4);

		    byte[] uLongStringAsBytes = readBytes(inputStream, size3);

		    if (subCode == (byte) 7) {
			currentMessage = new LongProfileResponseMessage(uLongStringAsBytes);
		    } else if (subCode == (byte) 6) {
			currentMessage = new LongSelfProfileMessage(uLongStringAsBytes);
		    }
		    break;
		// Unknown subcodes consume no further bytes.
		default:
		    break;
	    }
	} catch (Throwable throwable) {
	    throw rethrow(throwable);
	}
	return currentMessage;
    }

    /*
     * Reads the given number of bytes, growing the buffer as data arrives.
     */
    private static byte[] readBytes(DataInputStream inputStream, int size) throws IOException {
	if (size < 0) {
	    throw new IOException("Invalid u message size=" + size);
	}
	// The chunk is capped at 8192 bytes so a large declared size is not allocated before data
	// arrives; size 0 gives an empty array.
	byte[] chunk = new byte[Math.min(size, 8192)];
	ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
	int remaining = size;
	while (remaining > 0) {
	    // read may return fewer bytes than asked, so the loop repeats until remaining reaches zero
	    // or the stream ends with an EOFException.
	    int read = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
	    if (read < 0) {
		throw new EOFException();
	    }
	    out.write(chunk, 0, read);
	    remaining -= read;
	}
	return out.toByteArray();
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
