package com.ixroto.kandy.core.services.presence.model;

/**
 * Represents the user's status
 *
 */
public enum KandyPresenceState {
    /**
     * Each state maps to a status, "open" or "closed", plus an activity. Several states share one
     * pair, e.g. CONNECTED and ACTIVE, so the pair cannot identify the state.
     */
    CONNECTED("open","unknown"),
    AWAY("open","away"),
    OUT_TO_LUNCH("open","lunch"),
    BE_RIGHT_BACK("open","other"),
    ON_THE_PHONE("open","on_the_phone"),
    ACTIVE("open","unknown"),
    CONNECTED_NOTE("open","other"),
    UNAVAILABLE("closed","unknown"),
    BUSY("closed","busy"),
    ON_VACATION("closed","vacation"),
    INACTIVE("closed","unknown"),
    PENDING("closed","unknown"),
    OFFLINE("closed","unknown"),
    UNAVAILABLE_NOTE("closed","other");

    private String status;
    private String activity;
    /**
     * Enum constants are shared, so setNote changes the note for every holder of that state at
     * once.
     */
    private String note;

    KandyPresenceState(String status, String activity){
        this.status = status;
        this.activity = activity;
    }

    /**
     * Gets activity
     *
     * @return the activity
     */
    public String getActivity() {
        return activity;
    }

    /**
     * Gets note
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Gets status
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets note
     *
     * @param note the note
     */
    public void setNote(String note) {
        this.note = note;
    }
}
