package com.teltelin.credits;

/**
 * The user's calling credit as the server last reported it (com.teltelin.credit.CreditInfo)
 */
public interface CreditInfo {

	float getBalance();

	float getAmount();

	Character getCurrencySymbol();

	com.teltelin.credit.CurrencyType getCurrency();

	boolean isUnavailable();

	boolean isSubscriber();

	boolean isSubscription();

	int getDaysLeft();

	int getSubscriptionMinutes();

	void addListener(CreditInfoListener listener);

	void removeListener(CreditInfoListener listener);
}
