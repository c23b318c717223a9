package com.teltelin.comm.message;

import java.io.Serializable;

/**
 * The user's profile details as the buddy list keeps them in its profile file: user name and the
 * group whose configuration applies.
 */
public final class ProfileDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userName;
    private final String groupName;

    public ProfileDetails(String userName, String groupName) {
        this.userName = userName;
        this.groupName = groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }
}
