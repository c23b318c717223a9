/*
 * Fills a dialer text view with either the remaining balance or the subscription days left, and
 * shows or hides its container from thresholds and feature flags read on every call. It also
 * builds a pair of 400 ms vertical scale animations that callers fetch through the getters and
 * play themselves.
 */
package com.tortanor.ui.dialer.dialpad;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.config.FeatureFlags;
import com.teltelin.settings.CreditInfo;
import com.teltelin.account.AccountManager2;

public final class CreditDisplay {

	private Context context;
	private ScaleAnimation showAnimation;
	private ScaleAnimation hideAnimation;

	public CreditDisplay(Context context) {
		this.context = context;
		// Height grows from 0 to full while width stays fixed, pivoting on the view's bottom-right
		// corner, so the view grows upward.
		this.showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f
		);
		this.showAnimation.setDuration(400);
		this.showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		this.showAnimation.setZAdjustment(Animation.ZORDER_TOP);
		this.showAnimation.setFillAfter(false);

		// Height shrinks to 0 toward the bottom edge, and with fill-after off the view returns to
		// full size once the animation ends.
		this.hideAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f
		);
		this.hideAnimation.setDuration(400);
		this.hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		this.hideAnimation.setZAdjustment(Animation.ZORDER_TOP);
		this.hideAnimation.setFillAfter(false);
	}

	public final void updateCredit(TextView creditAmount, View creditAmountContainer) {
		AccountManager2 settingsManager = TeltelinApplication.getInstance().getSettingsManager();

		if (settingsManager != null) {
			CreditInfo mCredit = settingsManager.getCredit();
			float currentCredit = mCredit.getAmount();

			// No subscription
			if (!mCredit.isSubscription()) {
				// A balance shows only at or below the threshold flag; with a threshold of 5, a
				// balance of 3.5 shows and 7 does not.
				if (settingsManager.isCreditAvailable() && currentCredit <= FeatureFlags.getNumber("min_balance_to_show_in_dialer")) {
					// Negative balances display as zero, so -2.5 becomes "0.0" followed by the
					// currency text.
					float creditAmountValue = (currentCredit < 0.0f) ? 0.0f : currentCredit;
					creditAmount.setText(creditAmountValue + " " + mCredit.getCurrency().toString());

					if (FeatureFlags.getBoolean("featureShow_fringoutCredit")) {
						setVisible(true, creditAmountContainer);
					} else {
						setVisible(false, creditAmountContainer);
					}

				} else if (FeatureFlags.getBoolean("featureShow_fringoutCredit")) {
					setVisible(false, creditAmountContainer);
				}

			} else {
				int daysToShow = mCredit.getDaysLeft();

				// A value of -1 is never displayed, even though it is below any non-negative
				// threshold.
				if (daysToShow <= FeatureFlags.getNumber("min_subscription_days_left_to_show_in_dialer") && daysToShow != -1) {
					creditAmount.setText(daysToShow + " " + this.context.getResources().getString(Strings.days_left));
					// Without the subscription flag, the text is still set but the visibility
					// stays as it was.
					if (FeatureFlags.getBoolean("featureShow_fringoutSubscription")) {
						setVisible(true, creditAmountContainer);
					}

				} else if (FeatureFlags.getBoolean("featureShow_fringoutSubscription")) {
					setVisible(false, creditAmountContainer);
				}
			}
		}

		// This runs last, so with the credit flag off the container always ends invisible, even
		// for a subscription in range or a null settings manager.
		if (!FeatureFlags.getBoolean("featureShow_fringoutCredit")) {
			setVisible(false, creditAmountContainer);
		}
	}

	public final ScaleAnimation getShowAnimation() {
		return this.showAnimation;
	}

	public final ScaleAnimation getHideAnimation() {
		return this.hideAnimation;
	}

	private static void setVisible(boolean visible, View view) {
		// INVISIBLE keeps the container's layout space, so hiding it does not shift neighbouring
		// views.
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
