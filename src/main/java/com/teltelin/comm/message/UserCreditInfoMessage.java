/*
 * Decodes a user credit record into a CreditInfo for getCreditInfo, handling only version 1; any
 * other version is logged as fatal and leaves creditInfo null. Version 1 lays out a currency type
 * byte, four symbol bytes, a little-endian float balance, a subscribed byte, a four-byte date and
 * a flag byte, 15 bytes in all.
 */
package com.teltelin.comm.message;

import com.teltelin.credit.CreditInfo;
import com.teltelin.credit.CurrencyType;
import com.teltelin.logging.Logger;
import com.teltelin.util.ByteDecoder;

import java.util.Date;

public final class UserCreditInfoMessage extends Message2 {
    private Character currency;
    private boolean subscribed;
    private long balanceDate;
    private boolean hasFlag;
    private CreditInfo creditInfo;

    public UserCreditInfoMessage(byte[] msg, int version) {
        Logger.info("UserCreditInfoMessage::UserCreditInfoMessage");
        int offset = 0;
        if (version == 1) {
            float balance;
            int i;
            CurrencyType type = CurrencyType.fromCode(msg[offset]);
            offset++;
            byte[] bytes = new byte[4];
            // skip trailing zero bytes of the currency symbol
            for (i = bytes.length - 1; i >= 0 && msg[i + 1] == 0; --i);
            // copy the remaining symbol bytes in reverse order
            for (int j = 0; i >= 0; j++) {
                // For symbol bytes {a, b, 0, 0} the scan stops at i = 1 and the copy gives {b, a,
                // 0, 0}; four zero bytes leave the buffer all zero.
                bytes[j] = msg[1 + i--];
            }
            currency = ByteDecoder.decode(bytes, 0, bytes.length).charAt(0);
            offset += bytes.length;
            balance = Float.intBitsToFloat(parseInt(msg, offset, 4));
            offset += 4;
            subscribed = msg[offset] != 0x00;
            offset += 1;
            // The four-byte value is widened to long and used as milliseconds for the Date in the
            // log and for CreditInfo.setDate.
            balanceDate = parseInt(msg, offset, 4);
            offset += 4;

            hasFlag = msg[offset] == 0x01;

            Date dt = new Date(balanceDate);
            Logger.info("UserCreditInfoMessage::UserCreditInfoMessage date=" + dt + ",balance=" + balance + ",currencySymbol=" + currency + ",isSubscribed=" + subscribed);

            creditInfo = new CreditInfo(type, currency, balance);
            creditInfo.setSubscribed(subscribed);
            creditInfo.setDate(balanceDate);
        } else {
            Logger.fatal("UserCreditInfoMessage::UserCreditInfoMessage incorrect version " + version);
        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.USER_CREDIT_INFO_MESSAGE;
    }

    public final CreditInfo getCreditInfo() {
        return creditInfo;
    }
}
