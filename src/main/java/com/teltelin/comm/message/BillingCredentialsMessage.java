/*
 * Decodes version-1 billing credentials: two strings, account id first and then account token,
 * each preceded by an unsigned one-byte length. Any other version is only logged and both fields
 * stay null.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

public final class BillingCredentialsMessage extends Message2 {
    String accountToken;
    String accountId;

    
    public BillingCredentialsMessage(byte[] payload, int version) {
        if (version != 1) {
            Logger.error("BillingCredentialsMessage::BillingCredentialsMessage incorrect version " +  version );
        }
        else
        {
            this.accountId = new String(payload, 1, payload[0] & 0xFF);
            // This is the index of the token's length byte; e.g. an id of length 5 fills bytes
            // 1..5, so the token length is at 6 and its text starts at 7.
            int accountIdLength = (payload[0] & 0xFF) + 1;
            this.accountToken = new String( payload, accountIdLength + 1, payload[accountIdLength] & 0xFF);
        }
    }
    
    public final String getAccountId() {
        return this.accountId;
    }
    
    public final String getAccountToken() {
        return this.accountToken;
    }
    
    @Override
    public final MessageType getType() {
        return MessageType.BILLING_CREDENTIALS_MESSAGE;
    }
}
