/*
 * Carries the start of a video stream: call id, stream id, a 9-byte video configuration and a
 * variable-length codec header. One constructor takes these for sending, and the other parses a
 * received payload with the same layout starting at offset 0. writeTo emits them behind a 5-byte
 * header whose length depends on the codec header size.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;
import com.teltelin.video.VideoConfiguration;

import java.io.IOException;
import java.io.OutputStream;

public final class VideoStartMessage extends StreamMessage {

	private VideoConfiguration	mConfiguration;
	private byte[]				mCodecHeader;

	public VideoStartMessage(long callId, long streamId, VideoConfiguration configuration, byte[] codecHeader) {
		super(callId, streamId);
		mConfiguration = configuration;
		mCodecHeader = codecHeader;
	}

	public VideoStartMessage(byte[] payload, int version) {
		if (version != 1) {
			Logger.error("VideoStart:VideoStart incorrect version " + version);
		} else if (payload == null || payload.length < 8 + 11) {
			Logger.error("VideoStart:VideoStart payload too short length=" + ((payload == null) ? 0 : payload.length));
		} else {
			parseCallId(payload, 0);
			readStreamId(payload);
			mConfiguration = new VideoConfiguration(payload, 8);
			int codecHeaderLen = Message2.parseInt(payload, 8 + 9, 2);
			// The declared length must fit in what follows offset 19, so a 30-byte payload allows
			// at most 11. When it does not fit, mCodecHeader stays null.
			if (codecHeaderLen < 0 || codecHeaderLen > payload.length - (8 + 11)) {
				Logger.error("VideoStart:VideoStart incorrect codec header length " + codecHeaderLen + " payload length=" + payload.length);
			} else {
				mCodecHeader = new byte[codecHeaderLen];
				System.arraycopy(payload, 8 + 11, mCodecHeader, 0, codecHeaderLen);
			}
		}
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 118 /* v */, 1 /* version */, 0, 0 /* length */};
		try {
			// send header: callId, streamId, configuration, codec header length and codec header
			int payloadLen = 4 + 4 + 9 + 2 + mCodecHeader.length;
			header[3] = (byte)(payloadLen & 0xFF);
			header[4] = (byte)((payloadLen & 0xFF00) >> 8);
			outputStream.write(header);

			// write callId
			writeCallId(outputStream);

			// write streamId
			writeStreamId(outputStream);

			// send configuration
			byte[] config = new byte[9];
			mConfiguration.serialize(config);
			outputStream.write(config);
			// send codec header
			outputStream.write((byte)(mCodecHeader.length & 0xFF));
			outputStream.write((byte)((mCodecHeader.length & 0xFF00) >> 8));
			outputStream.write(mCodecHeader);

		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.VIDEO_START;
	}

	@Override
	public String toString() {
		return super.toString() + " [mConfiguration=" + mConfiguration + ", mCodecHeaderLen="
				+ ((mCodecHeader == null) ? 0 : mCodecHeader.length) + "]";
	}

	public VideoConfiguration getConfiguration() {
		return mConfiguration;
	}

	public byte[] getCodecHeader() {
		// The stored array itself is returned, so changes the caller makes show up in this
		// message.
		return mCodecHeader;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}

}
