/*
 * Encodes a dial request as one buffer. It holds a 3-byte header and 2-byte length, then the local
 * UDP address and port, the audio codec list, the serialized destination descriptors, the call
 * type, the call id and a ping id. writeTo serializes every destination first so the total size is
 * known before allocation, then fills the buffer front to back with a running index.
 */
package com.teltelin.comm.message2;

import com.teltelin.AudioMode;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;

public final class DialMessage extends CallIdMessage {

	private ArrayList<Destination>	mDestinations;
	private InetAddress				mUDPLocalIP;
	private int						mUPDLocalPort;
	private ArrayList<AudioMode>	mAudioCodecs;
	private CallType				mCallType;
	private int						mPingId;

	public DialMessage(ArrayList<Destination> destinations, InetAddress uDPLocalIP, int uPDLocalPort, ArrayList<AudioMode> audioCodecs, CallType callType,
			long callId) {
		super(callId);
		// Only the codec list is checked here, so a null destination list or address fails later,
		// inside writeTo.
		if (audioCodecs == null) {
			throw new IllegalArgumentException("audio codecs can't be null");
		}
		mDestinations = destinations;
		mUPDLocalPort = uPDLocalPort;
		mUDPLocalIP = uDPLocalIP;
		mAudioCodecs = audioCodecs;
		mCallType = callType;
		// Nothing in the class changes the ping id after this, so writeTo always sends 0.
		mPingId = 0;
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		try {
			final int ipSize = 4;
			final int portSize = 2;
			final int countSize = 1;
			final int codecSize = 4; // per entry of mAudioCodecs

			int headerSize = 3;
			int payloadLengthSize = 2;
			int descriptorCountSize = 2;
			int lengthOfOtherFields = ipSize + portSize + countSize;
			final int callTypeSize = 1;
			final int callIdSize = 4;
			final int messageIdSize = 1;

			int numOfAudioCodecs = mAudioCodecs.size();
			// Example: two codecs and one 10-byte destination give 2*4 + 7 + 2 + 1 + 4 + 1 + 10 =
			// 33 payload bytes and a 38-byte buffer. The writes below end exactly at offset 38.
			int totalPayload = numOfAudioCodecs * codecSize + lengthOfOtherFields + descriptorCountSize + callTypeSize + callIdSize + messageIdSize;

			ArrayList<byte[]> descriptors = new ArrayList<byte[]>(mDestinations.size());
			for (int i = 0; i < mDestinations.size(); ++i) {
				byte[] destArray = mDestinations.get(i).serialize();
				totalPayload += destArray.length;
				descriptors.add(destArray);
			}

			byte[] buffer = new byte[headerSize + payloadLengthSize + totalPayload];

			// header
			buffer[0] = '*';
			buffer[1] = 'D';
			buffer[2] = '1';

			int header = headerSize;

			writeShort(totalPayload, buffer, header);

			header += 2;

			// Only the first four address bytes are copied, so the layout expects an IPv4 address.
			byte[] localIp = mUDPLocalIP.getAddress();
			buffer[header++] = localIp[0];
			buffer[header++] = localIp[1];
			buffer[header++] = localIp[2];
			buffer[header++] = localIp[3];

			// The port goes high byte first, unlike the call id, which serializeCallId writes low
			// byte first.
			buffer[header++] = (byte) ((mUPDLocalPort & 0xFF00) >> 8);
			buffer[header++] = (byte) (mUPDLocalPort & 0xFF);

			// The count is a single byte, so the cast keeps only the low 8 bits of a list longer
			// than 255, while every codec entry is still written.
			buffer[header++] = (byte) numOfAudioCodecs;
			for (int i = 0; i < mAudioCodecs.size(); ++i) {
				writeLong(mAudioCodecs.get(i).getValue(), buffer, header);
				header += 4;
			}

			writeShort(descriptors.size(), buffer, header);
			header += 2;

			for (int i = 0; i < descriptors.size(); ++i) {
				byte[] descriptor = descriptors.get(i);
				System.arraycopy(descriptor, 0, buffer, header, descriptor.length);
				header += descriptor.length;
			}

			buffer[header++] = mCallType.getValue();

			header += serializeCallId(buffer, header);

			// Ping Id
			buffer[header++] = (byte) mPingId;

			outputStream.write(buffer);
		} catch (IOException ex) {
			throw rethrowUnchecked(ex);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " [mDestinations=" + mDestinations + ", mUDPLocalIP=" + mUDPLocalIP + ", mUPDLocalPort=" + mUPDLocalPort
		+ ", mAudioCodecs=" + mAudioCodecs + ", mCallType=" + mCallType + ", mPingId=" + mPingId + "]";
	}

	@Override
	public MessageType getType() {
		return MessageType.DIAL;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
