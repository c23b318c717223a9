package com.teltelin.credits;

/**
 * Told when the user's credit changed
 */
public interface CreditInfoListener {

	void onCreditInfoChanged();
}
