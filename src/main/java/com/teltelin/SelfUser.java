package com.teltelin;

import android.graphics.Bitmap;

import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.handler.ProfileUpdatePacket;
import com.teltelin.comm.message.BufferMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.SelfProfileMessage;
import com.teltelin.comm.message.SelfProfileV2Message;
import com.teltelin.logging.Logger;
import com.teltelin.session.SelfTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The logged-in user and the profile (nickname, mood) stored for it in SelfTable: the app server's
 * self profile ('u' 5, or 'u' 12 with the user's phone number) replaces it, and a change is sent to
 * the server ('u6'), as is a new picture.
 */
public final class SelfUser implements MessageObserver {
	private final SelfTable table;
	private final UserId userId;
	private String nickname;
	private String mood;
	private String phone;
	private boolean released = false;

	public SelfUser(SelfTable table, UserId userId) {
		this.table = table;
		this.userId = userId;
		String[] stored = table.load(userId);
		if (stored != null) {
			nickname = stored[0];
			mood = stored[1];
		}
		ConnectionManager connection = TeltelinApplication.getInstance().getConnectionManager();
		if (connection != null) {
			connection.getMessageRegistry().register(MessageType.SHORT_SELF_PROFILE, this);
			connection.getMessageRegistry().register(MessageType.SHORT_SELF_PROFILE2, this);
		}
	}

	public UserId getUserId() {
		return userId;
	}

	public synchronized String getNickname() {
		return nickname;
	}

	public synchronized String getMood() {
		return mood;
	}

	/** The user's phone number from the server's self profile, null before it came. */
	public synchronized String getPhone() {
		return phone;
	}

	/** The server's self profile, kept on the device. */
	@Override
	public synchronized void onMessage(Message2 message) {
		if (released) {
			return;
		}
		if (message instanceof SelfProfileV2Message) {
			SelfProfileV2Message profile = (SelfProfileV2Message) message;
			nickname = profile.getNick();
			mood = profile.getMood();
			phone = profile.getPhone();
		} else {
			SelfProfileMessage profile = (SelfProfileMessage) message;
			nickname = profile.getNick();
			mood = profile.getMood();
		}
		table.save(userId, nickname, mood);
	}

	/** Stores a new nickname and mood and sends them to the server; ignored once the session is released. */
	public synchronized void setProfile(String nickname, String mood) {
		if (released) {
			return;
		}
		this.nickname = nickname;
		this.mood = mood;
		table.save(userId, nickname, mood);
		send(ProfileUpdatePacket.buildProfilePacket(nickname, mood == null ? "" : mood));
	}

	/** Sends a new picture to the server, as the 80 x 80 JPEG that others' profiles show. */
	public void setPicture(Bitmap picture) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(picture, 80, 80, true).compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		send(ProfileUpdatePacket.buildPicturePacket(ImageType.IT_JPG, jpeg.toByteArray()));
	}

	private synchronized void send(byte[] packet) {
		if (released) {
			return;
		}
		final BufferMessage update = new BufferMessage(packet);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ConnectionManager connection = TeltelinApplication.getInstance().getConnectionManager();
					if (connection == null) {
						Logger.error("SelfUser: profile not sent: no connection");
						return;
					}
					connection.send(update);
				} catch (IOException e) {
					Logger.error("SelfUser: profile not sent: " + e);
				}
			}
		}, "profile-update").start();
	}

	public synchronized void release() {
		released = true;
		ConnectionManager connection = TeltelinApplication.getInstance().getConnectionManager();
		if (connection != null) {
			connection.getMessageRegistry().unregister(MessageType.SHORT_SELF_PROFILE, this);
			connection.getMessageRegistry().unregister(MessageType.SHORT_SELF_PROFILE2, this);
		}
	}
}
