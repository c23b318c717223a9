package com.teltelin.rate;

/**
 * The market rating prompt's manager, one for the application. Its counters are the preferences
 * rate_total_audio_duration, rate_total_chat_message_number and rate_period_limit; the call
 * screen counts each established call there.
 */
public final class MarketRateManager {

	private static final MarketRateManager instance = new MarketRateManager();

	private MarketRateManager() {
	}

	public static MarketRateManager getInstance() {
		return instance;
	}
}
