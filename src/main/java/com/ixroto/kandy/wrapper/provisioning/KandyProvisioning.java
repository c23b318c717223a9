/*
 * Exposes provisioning steps on top of the core signup and registration services: requestCode asks
 * for an SMS code, validateAndProvision submits that code, getUserDetails looks up a user, and
 * deactivate unregisters and then signs off. getUserDetails and requestCode first check the
 * session's domain apiKey, apiSecret and their own inputs. They report any bad value to the
 * listener with code 511, then fetch a domain access token and make the real request only if that
 * succeeds. The class keeps no state apart from its lazily created singleton, and every call
 * reaches the core through KandyCore.getInstance().
 */
package com.ixroto.kandy.wrapper.provisioning;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.signup.cb.KandyAccessTokenResponseListner;
import com.ixroto.kandy.core.services.signup.model.KandyAccessTokenResponse;
import com.ixroto.kandy.core.services.signup.model.KandyValidationMethoud;

/**
 * API to provision/de-provision a user on a Kandy domain.
 */
public class KandyProvisioning implements IKandyProvisioning {
	private static final String TAG = KandyProvisioning.class.getSimpleName();
	private static KandyProvisioning sInstance = null;

	/**
	 * This Constructor is intentionally private since only one instance of this
	 * should exist
	 */
	private KandyProvisioning() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot each
	 * construct an instance, which means the constructor's log line appears once per process.
	 */
	public synchronized static KandyProvisioning getInstance() {
		if (sInstance == null) {
			sInstance = new KandyProvisioning();
		}
		return sInstance;
	}

	@Override
	public void deactivate(final KandyResponseListener listener) {
		// Sign-off runs whether unregistering succeeds or fails, so the caller's listener hears
		// only the outcome of the sign-off request and never the unregister result.
		KandyCore.getInstance().getRouting().getRegistrationService().unregister(new KandyLogoutResponseListener() {

			@Override
			public void onRequestFailed(int responseCode, String err) {
				KandyLog.d(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
				signOff(listener);
			}

			@Override
			public void onLogoutSucceeded() {
				KandyLog.d(TAG, "onLogoutSucceeded: ");
				signOff(listener);
			}

			private void signOff(final KandyResponseListener listener) {
				// The stored configuration is cleared before the sign-off request is sent, and
				// this happens even when unregistering failed.
				KandyCore.getInstance().getRouting().getRegistrationService().getSettings().cleanSpidrConfiguration();
				KandyCore.getInstance().getRouting().getSignupService().sendSignoffRequest(listener);
			}
		});
	}

	@Override
	public void getUserDetails(final String userId, final KandyProvsionResponseListener listener) {
		String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
		// Checks run in the order apiKey, apiSecret, userId and stop at the first failure, so only
		// one error is reported; with a null listener every failure is silent.
		if (null == apiKey || TextUtils.isEmpty(apiKey)) {
			if (null != listener) {
				listener.onRequestFailed(511, "invalid apiKey: " + apiKey);
			}

		} else {
			String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
			if (null == apiSecret) {
				if (null != listener) {
					listener.onRequestFailed(511, "invalid apiSecret: " + apiSecret);
				}

			} else if (null == userId || TextUtils.isEmpty(userId)) {
				if (null != listener) {
					listener.onRequestFailed(511, "invalid email Address: " + userId);
				}

			} else {
				KandyCore.getInstance().getRouting().getSignupService()
						.getDomainAccessToken(apiKey, apiSecret, new KandyAccessTokenResponseListner() {

							@Override
							public void onRequestSuccess(KandyAccessTokenResponse response) {
								// The token response itself is not read; reaching this point only
								// gates the user details request, which reports to the same
								// listener.
								KandyCore.getInstance().getRouting().getSignupService().getUserDetails(userId, listener);
							}

							@Override
							public void onRequestFailed(int responseCode, String err) {
								if (null != listener) {
									// Token failures keep the server's response code and prefix
									// the message, so a responseCode of 401 with err "expired"
									// reaches the listener as (401, "Signup failed: expired").
									listener.onRequestFailed(responseCode, "Signup failed: " + err);
								}

							}

						});
			}
		}
	}

	@Override
	public void requestCode(final String destination, final String twoLetterISOCountryCode,
			final KandyResponseListener listener) {
		KandyLog.d(TAG, "signup: phoneNumber: " + destination + " twoLetterISOCountryCode: "
				+ twoLetterISOCountryCode);
		String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
		// With a valid key and secret, requestCode("", "US", l) passes the first two checks and
		// fails on the empty destination, calling l.onRequestFailed(511, "invalid phone number:
		// ").
		if (null == apiKey || TextUtils.isEmpty(apiKey)) {
			if (null != listener) {
				listener.onRequestFailed(511, "invalid apiKey: " + apiKey);
			}

		} else {
			String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
			if (null == apiSecret) {
				if (null != listener) {
					listener.onRequestFailed(511, "invalid apiSecret: " + apiSecret);
				}

			} else if (null == destination || TextUtils.isEmpty(destination)) {
				if (null != listener) {
					listener.onRequestFailed(511, "invalid phone number: " + destination);
				}

			} else if (null == twoLetterISOCountryCode || TextUtils.isEmpty(twoLetterISOCountryCode)) {
				if (null != listener) {
					listener.onRequestFailed(511,
							"invalid two letter ISO country code: " + twoLetterISOCountryCode);
				}

			} else {
				KandyCore.getInstance().getRouting().getSignupService()
						.getDomainAccessToken(apiKey, apiSecret, new KandyAccessTokenResponseListner() {

							@Override
							public void onRequestSuccess(KandyAccessTokenResponse response) {
								// The code is always requested by SMS, and the destination and
								// country code are passed on exactly as given.
								KandyCore.getInstance().getRouting().getSignupService().sendSignupRequest(KandyValidationMethoud.SMS, destination,
										twoLetterISOCountryCode, listener);
							}

							@Override
							public void onRequestFailed(int responseCode, String err) {
								if (null != listener) {
									listener.onRequestFailed(responseCode, "Signup failed: " + err);
								}
							}

						});
			}
		}
	}

	@Override
	public void validateAndProvision(final String phoneNumber, final String validationCode,
			final String twoLetterISOCountryCode, final KandyValidationResponseListener listener) {
		KandyLog.d(TAG, "validation: phoneNumber: " + phoneNumber
				+ " twoLetterISOCountryCode: " + twoLetterISOCountryCode);
		// Unlike requestCode, nothing is checked and no access token is fetched here; all
		// arguments go straight to the core signup service.
		KandyCore.getInstance().getRouting().getSignupService()
				.validateAndProvision(phoneNumber, validationCode, twoLetterISOCountryCode, listener);
	}
}
