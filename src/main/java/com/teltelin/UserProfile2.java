/*
 * Holds a SelfUser for one user id, built over the database table named "SelfTable", together with
 * a ProfileResources object. release() releases the user first, then the resources.
 */
package com.teltelin;

import com.teltelin.session.SelfTable;

public final class UserProfile2 {
    private ProfileResources cleanup;
    private SelfUser profile;
    private SelfTable selfTable;

    private UserProfile2() {
        this.cleanup = new ProfileResources();
        this.selfTable = (SelfTable)TeltelinApplication
                .getInstance().getDatabase().getTable("SelfTable");
    }

    public UserProfile2(UserId user) {
        this();
        this.profile = new SelfUser(this.selfTable, user);
    }

    public final void release() {
        this.profile.release();
        this.cleanup.release();
    }

    public final SelfUser getUser() {
        return this.profile;
    }
}
