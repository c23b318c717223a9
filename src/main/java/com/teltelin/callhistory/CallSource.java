/*
 * Lists the origins a CallHistoryEntry can record as its source.
 */
package com.teltelin.callhistory;

public enum CallSource {
    ALIEN,
    INCOMING_EVENT,
    HIDDEN_CONTACTS,
    SHARED_CONTACTS,
    REMOTE_AB,
    MVAS_CONTACT,
    GSM,
    MISSED_CALLS
}
