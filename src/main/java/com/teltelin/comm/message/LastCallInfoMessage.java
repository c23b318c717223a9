/*
 * Serializes the final statistics of one call session into a 'cI' frame of little-endian fields.
 * writeTo reads states, flags, media timings, addresses and frame counters straight from the
 * CallSession fields and writes them in a fixed order, so the receiver depends on that order and
 * on the size computed up front. Checked stream errors escape as unchecked throws through rethrow.
 */
package com.teltelin.comm.message;

import com.teltelin.call.CallSession;
import com.teltelin.call.media.ConnectionType;

import java.io.OutputStream;

/*
 * The Class LastCallInfoMessage.
 */
public final class LastCallInfoMessage extends Message2 {

    /*
     * The session.
     */
    private CallSession session;

    /**
     * Instantiates a new last call info message.
     * 
     * @param session
     *            the session
     */
    public LastCallInfoMessage(CallSession session) {
        this.session = session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageType getType() {
        return MessageType.LAST_CALL_INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(java.io.OutputStream stream) {
	try {
	long msgSize;
	int contactIdLen = 0;

	byte[] buffer = new byte[4];

	stream.write(('c'));
	stream.write(('I'));

	byte[] contactIdBytes = session.contactId.getId().getBytes();
	contactIdLen = contactIdBytes.length;
	// 88 counts every byte after the size field except the contact id, assuming each getAddress()
	// array has 4 bytes: two 4-byte header words, service and length bytes, 3 state bytes, 6
	// flags, twelve 4-byte times, two 6-byte address blocks, four shorts and a final end-reason
	// byte (8+2+3+6+48+12+8+1). A 5-byte id gives 93.
	msgSize = 88 + contactIdLen;

	Message2.writeLong(msgSize, buffer, 0);
	stream.write(buffer);

	Message2.writeLong(2L, buffer, 0);
	stream.write(buffer);

	// Only the first two bytes of buffer are overwritten; bytes 2 and 3 still hold the zeros left
	// by writeLong(2L), so callId goes out as a 4-byte field with a zero upper half.
	Message2.writeShort(session.callId, buffer, 0);
	stream.write(buffer);

	// ContactId + ContactIdLength
	stream.write(session.contactId.getServiceId().getCode());
	// Only the low 8 bits of the id length are written.
	stream.write((byte) (0xFF & contactIdLen));
	stream.write(contactIdBytes);

	// LocalState
	stream.write(session.localState.getCode());
	// RemoteState
	stream.write(session.remoteState.getCode());

	// udpStatus
	if (session.connectionType.equals(ConnectionType.DIRECT)
		|| session.connectionType.equals(ConnectionType.SERVER_UDP))
	    stream.write(('U'));
	else
	    stream.write(('T'));

	// isIncomming;
	stream.write(session.isIncoming ? 1 : 0);
	// wasConnected;
	stream.write(session.wasConnected ? 1 : 0);
	// wasVideo;
	stream.write(session.wasVideo ? 1 : 0);
	// wasAudio;
	stream.write(session.wasAudio ? 1 : 0);
	// localVideoViewOn;
	stream.write(session.localVideoViewOn ? 1 : 0);
	// remoteVideoViewOn;
	stream.write(session.remoteVideoViewOn ? 1 : 0);
	// localMutetime;
	Message2.writeLong((long) session.localMuteTime, buffer, 0);
	// Each time is cast to long and passed to writeLong, which emits only its low 32 bits, least
	// significant first.
	stream.write(buffer);
	// reMutetime;
	Message2.writeLong((long) session.remoteMuteTime, buffer, 0);
	stream.write(buffer);
	// localAudioEndTime;
	Message2.writeLong((long) session.localAudioEndTime, buffer, 0);
	stream.write(buffer);
	// reAudioEndTime;
	Message2.writeLong((long) session.remoteAudioEndTime, buffer, 0);
	stream.write(buffer);
	// localHoldTime;
	Message2.writeLong((long) session.localHoldTime, buffer, 0);
	stream.write(buffer);
	// reHoldTime;
	Message2.writeLong((long) session.remoteHoldTime, buffer, 0);
	stream.write(buffer);
	// localVideoStartTime;
	Message2.writeLong((long) session.localVideoStartTime, buffer, 0);
	stream.write(buffer);
	// reVideoStartTime;
	Message2.writeLong((long) session.remoteVideoStartTime, buffer, 0);
	stream.write(buffer);
	// localVideoEndTime;
	Message2.writeLong((long) session.localVideoEndTime, buffer, 0);
	stream.write(buffer);
	// reVideoEndTime;
	Message2.writeLong((long) session.remoteVideoEndTime, buffer, 0);
	stream.write(buffer);
	// localViewStartTime;
	Message2.writeLong((long) session.localViewStartTime, buffer, 0);
	stream.write(buffer);
	// reViewStartTime;
	Message2.writeLong((long) session.remoteViewStartTime, buffer, 0);
	stream.write(buffer);
	// localAddress;
	stream.write(session.localAddress.getAddress());
	// Ports go out low byte first; port 5060 (0x13C4) is written as 0xC4 then 0x13.
	stream.write((byte) (session.localPort & 0xFF));
	stream.write((byte) ((session.localPort & 0xFF00) >> 8));
	// reAddress;
	stream.write(session.remoteAddress.getAddress());
	stream.write((byte) (session.remotePort & 0xFF));
	stream.write((byte) ((session.remotePort & 0xFF00) >> 8));
	// videoSentFrames;
	byte[] tmpBuff = new byte[2];
	// A separate 2-byte buffer makes each counter write exactly two little-endian bytes.
	Message2.writeShort(session.videoSentFrames, tmpBuff, 0);
	stream.write(tmpBuff);
	// videoReceivcedFrames;
	Message2.writeShort(session.videoReceivedFrames, tmpBuff, 0);
	stream.write(tmpBuff);
	// videoSkippedFrames;
	Message2.writeShort(session.videoSkippedFrames, tmpBuff, 0);
	stream.write(tmpBuff);
	// videoxFactor;
	Message2.writeShort(session.videoXFactor, tmpBuff, 0);
	stream.write(tmpBuff);
	// endReason;
	stream.write(session.endReason);
	} catch (Throwable throwable) {
	    // The generic T of rethrow is inferred as an unchecked type, so an IOException propagates
	    // unchanged without a throws clause; the throw keyword tells the compiler the method ends
	    // here.
	    throw rethrow(throwable);
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

	// Renders the message type name followed by the session's own text.
	StringBuilder builder = new StringBuilder();
	builder.append(MessageType.LAST_CALL_INFORMATION).append(" ")
		.append(this.session.toString());

	return builder.toString();
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
