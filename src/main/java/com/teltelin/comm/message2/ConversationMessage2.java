/*
 * Extends the conversation-group parse with two audio settings after the first 20 bytes: a 1-byte
 * packets-per-packet count at offset 20 and a 2-byte buffer size at offset 21. Constructing it
 * also stores each non-zero value in the application's shared preferences, so the application
 * instance must already exist.
 */
package com.teltelin.comm.message2;

import android.content.SharedPreferences;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

public final class ConversationMessage2 extends ConversationGroupMessage {
	private int	mAudioPacketsPerPacket;
	private int	mAudioBufferSize;

	public ConversationMessage2(byte[] payload) {
		super(payload);
		SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();

		final int headerSize = 4;
		final int supportedAudioCodecSize = 4;
		final int capabilitiesSize = 4;
		// callId is defined in CallIdMessage
		final int callIdSize = 4;
		final int remoteCallIdSize = 4;
		final int audioPacketsPerPacketSize = 1;
		final int audioBufferSize = 2;

		// The index is rebuilt from field sizes rather than taken from the superclass, so these
		// sizes must match its layout: 4 + 4 + 4 + 4 + 4 = 20.
		int index = headerSize + supportedAudioCodecSize + capabilitiesSize + callIdSize + remoteCallIdSize;
		
		//Get Settings data
		mAudioPacketsPerPacket = Message2.parseInt(payload, index, audioPacketsPerPacketSize);
		// A zero value stays in the field but leaves the stored preference unchanged. commit
		// writes synchronously before parsing continues.
		if (mAudioPacketsPerPacket != 0) {
			prefs.edit().putInt("audioPacketsPerPacket", mAudioPacketsPerPacket).commit();
			Logger.debug("ConversationMessage2:ConversationMessage2 set AUDIO_PACKETS_PER_PACKET=" + mAudioPacketsPerPacket);
		}
		index += audioPacketsPerPacketSize;
		mAudioBufferSize = Message2.parseInt(payload, index, audioBufferSize);
		if (mAudioBufferSize != 0) {
			prefs.edit().putInt("audioJitterBufferSize", mAudioBufferSize).commit();
			Logger.debug("ConversationMessage2:ConversationMessage2 set AUDIO_BUFFER_SIZE=" + mAudioBufferSize);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.CONVERSATION_GROUP_2;
	}

	@Override
	public String toString() {
		return "ConversationMessage2 [mAudioPacketsPerPacket=" + mAudioPacketsPerPacket + ", mAudioBufferSize=" + mAudioBufferSize + " "
				+ super.toString() + "]";
	}
}
