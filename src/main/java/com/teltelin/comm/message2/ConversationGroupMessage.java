/*
 * Parses a received conversation-group payload. After a 4-byte header come the audio codec, the
 * capability bits, the local call id and the remote call id, 4 bytes each, ending at offset 20.
 */
package com.teltelin.comm.message2;

import com.teltelin.AudioMode;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;

public class ConversationGroupMessage extends CallStateMessage {

	private AudioMode audioCodec;
	private long remoteCallId;

	public ConversationGroupMessage(byte[] payload) {
		final int headerSize = 4;
		final int supportedAudioCodecSize = 4;
		final int capabilitiesSize = 4;
		final int remoteCallidSize = 4;

		int index = headerSize;
		
		audioCodec = AudioMode.fromValue(Message2.parseInt(payload, index, supportedAudioCodecSize));
		index += supportedAudioCodecSize;
		parseCapabilities(payload, index);
		index += capabilitiesSize;

		// parseCallId returns 4, which moves the index from 12 to 16, where the remote call id is
		// read.
		index += parseCallId(payload, index);
		remoteCallId = parseLong(payload, index, remoteCallidSize);
	}

	@Override
	public MessageType getType() {
		return MessageType.CONVERSATION_GROUP;
	}

	@Override
	public String toString() {
		return super.toString() + " [mAudioCodec=" + audioCodec + ", mRemoteCallId=" + remoteCallId + "]";
	}

	public final AudioMode getAudioCodec() {
		return audioCodec;
	}

	public final long getRemoteCallId() {
		return remoteCallId;
	}

}
