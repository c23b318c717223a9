/*
 * Encodes a request to remove the listed destinations from a group call, typed 'k' with version 1.
 * The destinations are serialized first so their sizes are known. The buffer is then filled with
 * the length, the call id, a 2-byte descriptor count and the descriptors in list order, and sent
 * with one write.
 */
package com.teltelin.comm.message2;

import com.teltelin.call.Destination;
import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class DisconnectUserFromGroupCallMessage extends CallIdMessage {

	private ArrayList<Destination> destinations;

	public DisconnectUserFromGroupCallMessage(long callId, ArrayList<Destination> destinations) {
		super(callId);
		this.destinations = destinations;
	}

	@Override
	public void writeTo(OutputStream outputStream) {

		try {
			final int numOfDestinationsSize = 2;
			final int headerSize = 3;
			final int lengthSize = 2;
			final int callIdSize = 4;

			// Unlike DialMessage, totalPayload here counts the whole frame, header and length
			// included. That is why the length field below subtracts them again.
			int totalPayload = headerSize + lengthSize + numOfDestinationsSize; // header, length and numOfDestinations sizes
			ArrayList<byte[]> descriptors = new ArrayList<byte[]>(destinations.size());
			

			// init descriptorLengths
			for (int i = 0; i < destinations.size(); ++i) {
				byte[] destArray = destinations.get(i).serialize();
				totalPayload += destArray.length;
				descriptors.add(destArray);
			}

			totalPayload += callIdSize;

			byte[] buffer = new byte[totalPayload];

			int header = 0;
			// Magic
			buffer[header++] = '*';
			buffer[header++] = 'k';
			buffer[header++] = 1;

			// Length
			writeShort(totalPayload - headerSize - lengthSize, buffer, header);
			header += 2;

			header += serializeCallId(buffer, header);
			
			// The call id comes before the descriptor count here, the reverse of the dial
			// message's order.
			writeShort(descriptors.size(), buffer, header);
			header += 2;

			// Descriptors
			for (int i = 0; i < descriptors.size(); ++i) {
				byte[] descriptor = descriptors.get(i);
				System.arraycopy(descriptor, 0, buffer, header, descriptor.length);
				header += descriptor.length;
			}

			outputStream.write(buffer);

		} catch (IOException ex) {
			throw rethrowUnchecked(ex);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.DISCONNECT_USER_FROM_GROUP_CALL;
	}

	@Override
	public String toString() {
		return super.toString() + " [mDestinations=" + destinations + "]";
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}

}
