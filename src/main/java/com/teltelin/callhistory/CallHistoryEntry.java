/*
 * Serializable record of one call-history item: remote identity, number, names, direction, missed
 * and video flags, start time, source and participant fields. The Buddy constructors fill it from
 * a live contact. The no-arg constructor leaves every public field at its Java default for the
 * caller to set.
 */
package com.teltelin.callhistory;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.ContactField;

import java.io.Serializable;
import java.util.ArrayList;

public final class CallHistoryEntry implements Serializable {
    public String remoteKey;
    public String remoteId;
    public String remoteNumber;
    public String remoteName;
    public String displayName;
    public String details;

    public boolean outgoing;
    public boolean missed;
    public boolean video;
    public long startTime;
    public CallSource source;

    public ArrayList<ContactField> participants;

    /**
     * Starts true, so an entry counts as ready unless setReady(false) is called.
     */
    private boolean ready = true;

    private SubBrand brand = SubBrand.UNKNOWN;

    public CallHistoryEntry() {
    }

    public CallHistoryEntry(final Buddy that, final CallSource source,
            boolean copyRemoteId) {
        // The casts mean the Buddy must also be a BuddyInfo whenever ids are copied; otherwise a
        // ClassCastException is thrown.
        if (copyRemoteId) {
            this.remoteId = ((BuddyInfo) that).getRemoteId();
            this.remoteKey = ((BuddyInfo) that).getRemoteKey();
        }
        // A null display name becomes an empty string, so displayName is never null after this
        // constructor.
        this.displayName = that.getDisplayName() != null ? that.getDisplayName().toString() : "";
        this.remoteNumber = that.getPhoneNumber();
        // The list is copied into a new ArrayList, so adding to or removing from participants does
        // not touch the Buddy's collection, though the ContactField objects themselves are shared.
        this.participants = new ArrayList<ContactField>(that.getContactFields());
        this.startTime = that.getStartTime();
        this.missed = that.isMissed();
        this.source = source;
        this.ready = true;
        this.brand = SubBrand.UNKNOWN;
    }

    public CallHistoryEntry(final Buddy that, final CallSource source) {
        // Delegates with copyRemoteId set to true, so the remote id and key are copied.
        this(that, source, true);
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final SubBrand getBrand() {
        return brand;
    }

    public final void setBrand(SubBrand brand) {
        this.brand = brand;
    }
}
