/*
 * Encodes an invitation for the listed destinations, typed 'i' with version 1. It serializes every
 * destination first to size the buffer. It then writes the length, the call id, a 2-byte
 * descriptor count and each descriptor in list order, and sends the buffer with one write.
 */
package com.teltelin.comm.message2;

import com.teltelin.call.Destination;
import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class InviteMessage extends CallIdMessage {

	private ArrayList<Destination> destinations;

	public InviteMessage(long callId, ArrayList<Destination> destinations) {
		super(callId);
		this.destinations = destinations;
	}

	@Override
	public void writeTo(OutputStream outputStream) {

		try {
			int totalPayload = 0;
			ArrayList<byte[]> descriptors = new ArrayList<byte[]>(destinations.size());
			int callIdLength = 4;
			int numOfDestinationsLength = 2;
			// The 5 covers the 3-byte header and 2-byte length, which is why the length field
			// below is totalPayload - 5.
			int magicLength = 5;

			// sizes
			totalPayload += callIdLength + numOfDestinationsLength + magicLength;

			// init descriptorLengths
			for (int i = 0; i < destinations.size(); ++i) {
				byte[] destArray = destinations.get(i).serialize();
				totalPayload += destArray.length;
				descriptors.add(destArray);
			}

			byte[] buffer = new byte[totalPayload];

			int header = 0;
			// Magic
			buffer[header++] = '*';
			buffer[header++] = 'i';
			buffer[header++] = 1;

			// Length
			int payloadSize = totalPayload - 5;
			writeShort(payloadSize, buffer, header);
			header += 2;

			// CallID
			header += serializeCallId(buffer, header);

			// DescriptorSize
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
		return MessageType.INVITE;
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
