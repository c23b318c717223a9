/*
 * Receives the destination rate lookup result for the call screen and shows it in the activity's
 * call rate text view. A non-empty list shows its first rate's toString, while an empty list, a
 * null rate string or an error shows the unavailable message. Each shown case then animates the
 * text in, passes 30000 to dismissCallRate and marks the rate visible.
 */
package com.tortanor.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.teltelin.AnimationResIds;
import com.teltelin.Strings;
import com.teltelin.comm.rates.DestinationRate;
import com.teltelin.comm.rates.DestinationRatesListener;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

final class CallScreenRatesListener implements DestinationRatesListener {
	final CallScreenActivity activity;
	
	CallScreenRatesListener(CallScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(ArrayList<DestinationRate> destinationRates)
	{
		// Skips the update once the activity is finishing; onError has no such check.
		if(activity.isFinishing() == true) 
			return;
		Logger.instance.debug("CallScreenActivity.updateCallRate():onResult: destinationRates: " + destinationRates);
		// A null list returns without showing anything, unlike an empty list, which shows the
		// unavailable message.
		if (destinationRates == null) {
			return;
		}
		if (destinationRates.isEmpty()) {
			activity.mActiveCallRate.setText(activity.getString(Strings.callRateUnavailable));
			animateCallRate();
			return;
		}
		DestinationRate rate = destinationRates.get(0);
		// A null first element also leaves the text and its visibility unchanged.
		if(rate == null)
			return;
		
		String rateString = rate.toString();
		if (rateString != null)
			activity.mActiveCallRate.setText(rateString);
		else
			activity.mActiveCallRate.setText(activity.getString(Strings.callRateUnavailable));

		animateCallRate();
	}
	
	/**
	 * Shared by every path that sets text, so the overshoot animation, the dismissal and the
	 * visibility update always follow a new value.
	 */
	private void animateCallRate() {
		Animation animation = AnimationUtils.loadAnimation(activity, AnimationResIds.callRateIn);
		animation.setInterpolator(new OvershootInterpolator());
		activity.mActiveCallRate.startAnimation(animation);
		activity.dismissCallRate(30000);
		activity.updateCallRateVisibility(true);
	}

	@Override
	public final void onError(int code, String error)
	{
		Logger.instance.error("CallScreenActivity.updateCallRate():onError: code: " + code + " error: " + error);
		activity.mActiveCallRate.setText(activity.getString(Strings.callRateUnavailable));
		animateCallRate();
	}
}
