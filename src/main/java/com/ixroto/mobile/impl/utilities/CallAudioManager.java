package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.media.AudioManager;

/**
 * Utility class managing the call audio routing
 * 
 * 
 */
public class CallAudioManager {

	/************************** Fields *********************************************************/

	private static final String TAG = "Utils.AudioManager";
	/**
	 * Singleton instance
	 */
	private static CallAudioManager instance;

	private AudioManager audioManager;
	private int previouslyMode;
	private boolean speakerOnOff;

	/************************** Constructor/Destructor **********************************************/
	/**
	 * Constructor, singleton constructor
	 */
	private CallAudioManager() {

		// Creating audio manager for later use.
		audioManager = (AudioManager) Globals.applicationContext
				.getSystemService(Context.AUDIO_SERVICE);

		// Mode and speaker state are captured once, when the singleton is first built.
		// recoverOldState returns to these, not to the state before the last activateSpeaker call.
		previouslyMode = audioManager.getMode();
		speakerOnOff = audioManager.isSpeakerphoneOn();

	}

	/**
	 * Gets an instance of singleton
	 * 
	 * @return the instance
	 */
	public static CallAudioManager getInstance() {

		if (instance == null) {
			instance = new CallAudioManager();
		}
		return instance;

	}

	/**
	 * Setter for instance
	 * 
	 * @param utility
	 *            {@link CallAudioManager}
	 */
	public static void setInstance(CallAudioManager utility) {
		// Replaces the singleton. Passing null makes the next getInstance build a new one and
		// capture the audio state afresh.
		instance = utility;
	}

	/************************** Methods ***********************************/

	/**
     * Activate the speaker of the audio
     * 
     * @param isTrueForSpeakerFalseForEarphone
     *            true to route the audio to the speaker, false for the earphone
     */
	public void activateSpeaker(boolean isTrueForSpeakerFalseForEarphone) {

		// With a wired headset both choices use MODE_IN_CALL. Without one, the speaker uses
		// MODE_NORMAL and the earpiece uses MODE_IN_CALL.
		if (audioManager.isWiredHeadsetOn()) {
			if (isTrueForSpeakerFalseForEarphone) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
		} else {
			if (isTrueForSpeakerFalseForEarphone) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
		}

	}

	/**
     * Recover the audio manager.  
     */
	public void recoverOldState() {
		audioManager.setMode(previouslyMode);
		audioManager.setSpeakerphoneOn(speakerOnOff);
	}
}
