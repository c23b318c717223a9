package com.teltelin.comm.message;

/**
 * The credentials of a custom (billing) account and whether to log in (true) or out.
 */
public final class BillingRegistrationPayload {
    final String username;
    final String password;
    final boolean subscribing;

    public BillingRegistrationPayload(String username, String password, boolean subscribing) {
        this.username = username;
        this.password = password;
        this.subscribing = subscribing;
    }
}
