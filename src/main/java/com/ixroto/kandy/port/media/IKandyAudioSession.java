/*
 * Declares audio-session operations over integer stream types, modes and flags: reading and
 * setting mute, volume, ringer mode and speakerphone state, per stream or for the master output.
 */
package com.ixroto.kandy.port.media;

public interface IKandyAudioSession {

	int getMasterStreamType();
	
	void setMasterMute(boolean mute);
	
	boolean isMasterMute();
	
	int getMode();
	
	int getRingerMode();
	
	int getStreamMaxVolume(int streamType);
	
	int getStreamVolume(int streamType);
	
	boolean isMusicActive();
	
	boolean isSpeakerphoneOn();
	
	boolean isStreamMute(int streamType);
	
	void setMasterMute(boolean mute, int flags);
	
	void setRingerMode(int ringerMode);
	
	void setSpeakerphoneOn(boolean on);
	
	void setStreamMute(int streamType, boolean state);
	
	void setStreamSolo(int streamType, boolean state);
	
	void setStreamVolume(int streamType, int index, int flags);
}
