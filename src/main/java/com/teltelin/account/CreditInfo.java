package com.teltelin.account;

/**
 * The user's credit (com.teltelin.credit.CreditInfo) under the account screens' name
 */
public interface CreditInfo extends com.teltelin.credits.CreditInfo {
}
