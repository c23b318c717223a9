package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This class represents the participant in group.
 *
 */
public class KandyGroupParticipant {

	/* participant's uri */
	private KandyRecord mParticipant;
    /* true if participant in group is muted */
	private boolean isMuted;
	/* true if participant in group is admin, false otherwise */
	private boolean isAdmin;

	/**
	 * A new participant starts unmuted and not an admin. KandyGroup calls equals on this record
	 * when looking participants up, so a null record makes those lookups throw.
	 */
	public KandyGroupParticipant(KandyRecord participant) {
		mParticipant = participant;
		isMuted = false;
		isAdmin = false;
	}

    /**
     * Get contact of this participant.
     *
     * @return the participant record
     */
	public KandyRecord getParticipant() {
		return mParticipant;
	}

    /**
     * Check if participant is admin in group. Return true
     * if participant is admin, and false otherwise.
     *
     * @return true if participant is admin, false otherwise
     */
	public boolean isAdmin() {
		return isAdmin;
	}

    /**
     * Check if participant is muted in group. Return true
     * if participant is muted, and false otherwise
     *
     * @return true if participant is muted, false otherwise
     */
	public boolean isMuted() {
		return isMuted;
	}

    /**
     * Set admin state for this participant.
     *
     * @param admin pass true to admin participant, false otherwise
     */
	public void setAdmin(boolean admin) {
		// Only a local flag. Nothing here informs the server or the group.
		isAdmin = admin;
	}

    /**
     * Set mute state for this participant.
     *
     * @param mute pass true to mute participant, false otherwise
     */
	public void setMute(boolean mute) {
		// Local flag read by KandyGroup.isParticipantMuted and written by
		// KandyGroup.setParticipantMute.
		isMuted = mute;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "KandyGroupChatParticipant [mParticipant=" + mParticipant + ", isMuted=" + isMuted + ", isAdmin="
				+ isAdmin + "]";
	}
}
