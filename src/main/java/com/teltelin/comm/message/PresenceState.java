package com.teltelin.comm.message;

/**
 * The Enum PresenceState.
 */
public enum PresenceState {


    /** The offline. */
    OFFLINE(0),

    /** The online. */
    ONLINE(1);

    /** The code. */
    int code = 0;

    /**
     * Instantiates a new presence state.
     * 
     * @param code
     *            the code
     */
    PresenceState(int code) {
	this.code = code;
    }

    /**
     * From code.
     * 
     * @param code
     *            the code
     * 
     * @return the presence state, OFFLINE if no state has the code
     */
    public static PresenceState fromCode(int code) {
	PresenceState res = PresenceState.OFFLINE;
	for (PresenceState presence : PresenceState.values()) {
	    if (presence.code == code) {
		res = presence;
		break;
	    }
	}
	return res;
    }
}
