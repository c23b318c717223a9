package com.teltelin.settings;

/**
 * The user's credit (com.teltelin.credit.CreditInfo) under the settings screens' name
 */
public interface CreditInfo extends com.teltelin.credits.CreditInfo {
}
