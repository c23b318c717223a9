package com.teltelin.credit;

import com.teltelin.credits.CreditInfoListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's calling credit from the user credit info message: balance, currency, whether a
 * subscription is on and the date it runs to. Listeners hear of each change through update.
 */
public class CreditInfo implements com.teltelin.account.CreditInfo, com.teltelin.settings.CreditInfo {

	static final long DAY_MS = 24L * 60 * 60 * 1000;

	private CurrencyType type;
	private Character currencySymbol;
	private float balance;
	private boolean subscribed;
	private long date;
	private int subscriptionMinutes;

	private final CopyOnWriteArrayList<CreditInfoListener> listeners = new CopyOnWriteArrayList<CreditInfoListener>();

	public CreditInfo(CurrencyType type, Character currencySymbol, float balance) {
		this.type = type;
		this.currencySymbol = currencySymbol;
		this.balance = balance;
	}

	public final void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	/** End of the subscription, ms since 1970 */
	public final void setDate(long date) {
		this.date = date;
	}

	/**
	 * Takes the values of a newer report and tells the listeners
	 */
	public final void update(CreditInfo newer) {
		type = newer.type;
		currencySymbol = newer.currencySymbol;
		balance = newer.balance;
		subscribed = newer.subscribed;
		date = newer.date;
		subscriptionMinutes = newer.subscriptionMinutes;
		for (CreditInfoListener listener : listeners) {
			listener.onCreditInfoChanged();
		}
	}

	@Override
	public final float getBalance() {
		return balance;
	}

	@Override
	public final float getAmount() {
		return balance;
	}

	@Override
	public final Character getCurrencySymbol() {
		return currencySymbol;
	}

	@Override
	public final CurrencyType getCurrency() {
		return type;
	}

	/** No currency known: the server gave no credit for this user */
	@Override
	public final boolean isUnavailable() {
		return type == CurrencyType.UNKNOWN;
	}

	@Override
	public final boolean isSubscriber() {
		return subscribed;
	}

	@Override
	public final boolean isSubscription() {
		return subscribed;
	}

	/** Whole days until the subscription date, 0 once it passed */
	@Override
	public final int getDaysLeft() {
		long left = date - System.currentTimeMillis();
		return left > 0 ? (int) (left / DAY_MS) : 0;
	}

	/** Minutes left in the subscription; the credit message carries none, so it reads 0 */
	@Override
	public final int getSubscriptionMinutes() {
		return subscriptionMinutes;
	}

	@Override
	public final void addListener(CreditInfoListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public final void removeListener(CreditInfoListener listener) {
		listeners.remove(listener);
	}
}
