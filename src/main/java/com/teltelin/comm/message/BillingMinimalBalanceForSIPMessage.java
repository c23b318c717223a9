/*
 * Decodes a version-1 payload: byte 0 is the enabled flag, byte 1 the minimum balance, and bytes
 * 2..5 a currency symbol field whose trailing zero bytes are dropped and whose remaining bytes are
 * reversed before decoding.
 */
package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;
import com.teltelin.logging.Logger;

public final class BillingMinimalBalanceForSIPMessage extends Message2 {

    public boolean enabled;
    public int minimumBalance;
    public Character currencySymbol;

    @Override
    public final MessageType getType() {
        return MessageType.BILLING_MINIMUM_CREDIT_FOR_SIP;
    }

    public BillingMinimalBalanceForSIPMessage(byte[] payload, int version) {
        if (version != 1) {
            Logger.error("BillingMinimalBalanceForSIPMessage::BillingMinimalBalanceForSIPMessage incorrect version " +  version);
        } else {
            // Only the exact value 1 counts as enabled.
            this.enabled = payload[0] == 1;
            // Read as a signed byte, so payload values above 127 come out negative.
            this.minimumBalance = payload[1];
            byte[] symbol = new byte[4];
            int offset = symbol.length - 1;
            // Scans back from payload[5] to the last nonzero byte; e.g. bytes 2..5 of A, B, 0, 0
            // leave offset at 1.
            while (payload[offset + 2] == 0 && offset >= 0) {
                offset--;
            }
            // Copy the symbol bytes in reverse order, skipping trailing zeros.
            int index = 0;
            // A, B becomes symbol = B, A, 0, 0; unused slots stay zero and all four bytes go to
            // the decoder.
            while (offset >= 0) {
                symbol[index++] = payload[offset + 2];
                offset--;
            }
            // Only the first decoded character is kept.
            this.currencySymbol = ByteDecoder.decode(symbol, 0, symbol.length).charAt(0);
            Logger.debug("BillingMinimalBalanceForSIPMessage::BillingMinimalBalanceForSIPMessage isEnabled =" + this.enabled +
                    " mMinimumBalance="+ this.minimumBalance + " mCurrencySymbol="+ this.currencySymbol );
        }
    }
}
