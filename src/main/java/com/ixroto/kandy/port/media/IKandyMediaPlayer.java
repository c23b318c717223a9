/*
 * Declares playback controls for looping, stream type and separate left and right volume.
 */
package com.ixroto.kandy.port.media;

public interface IKandyMediaPlayer {
	
	boolean isLooping();

	boolean isPlaying();
	
	void setAudioStreamType(int streamType);
	
	void setLooping(boolean looping);
	
	void setVolume(float leftVolume, float rightVolume);
}
