/*
 * Sends an account activation request off the UI thread and routes the user onward from the
 * result. doInBackground takes the validation code from the first execute argument. It pairs that
 * with the activity's mUserId, mCreateDate and mDeviceId and the application's stored username and
 * password. onPostExecute runs on the UI thread. On success it copies the returned identity and
 * activation data into the cached UserProfile and clears the activity's registration data. It then
 * takes exactly one next step, chosen by feature flags checked in a fixed priority order. Any
 * other status shows an error dialog on the activity.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.teltelin.TeltelinApplication;
import com.teltelin.LandlineProcess;
import com.teltelin.UserProfile;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.comm.registration.ActivationRequest;
import com.teltelin.comm.registration.ActivationResponse;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.tortanor.ui.LegalScreen;

final class AccountActivationTask extends AsyncTask<String,Void,ActivationResponse> {
	final UserValidationActivity activity;

	AccountActivationTask(UserValidationActivity userValidationActivity) {
		activity = userValidationActivity;
	}

	/**
	 * Delegates to the one-argument constructor; the byte value is ignored.
	 */
	AccountActivationTask(UserValidationActivity userValidationActivity, byte unused) {
		this(userValidationActivity);
	}

	@Override
    protected final ActivationResponse doInBackground(String... validationCodes) {
    	String username = TeltelinApplication.getInstance().getUsername();
        String password = TeltelinApplication.getInstance().getPassword();

    	// execute must be given at least one string, or validationCodes[0] throws; the activity
    	// fields are read on the background thread.
    	return ActivationRequest.send(validationCodes[0], activity.mUserId, activity.mCreateDate, activity.mDeviceId,username,password);
    }

	@Override
    protected final void onPostExecute(ActivationResponse result) {
    	// Assumes send returned a non-null response, since the status is read before any other
    	// check.
    	int code = result.getStatusCode();
    	// Dialog 4001 is removed before branching, so it is gone whether activation succeeded or
    	// failed.
    	activity.removeDialog(4001);
		if (code == 201 || code == 200)
		{
			UserProfile userProfile = TeltelinApplication.getInstance().getProfileCache().getUserProfile();
			userProfile.setUserId(result.userId);
			userProfile.setPassword(result.password);
			userProfile.activationData = result.activationData;
			userProfile.activationDetails = result.activationDetails;

			activity.removeCurrentTime();
			// Delete registration data when resend is not allowed
			activity.deleteRegistrationDataWhenResendIsNotAllowed();

			Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Account acctivated", 0);
			// Only the first enabled flag wins: with both featureEnable_loginFlow and
			// registration_flowWithLandlineAndMobile on, only the login screen opens and the
			// landline process is not advanced.
			if (FeatureFlags.isEnabled("featureEnable_loginFlow")){
				 Intent i = new Intent(activity, LoginActivity.class);
				 i.putExtra("USER_ID", result.userId);
		         i.putExtra("password", result.password);
		         // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought
		         // forward and the activities above it are closed.
		         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         activity.startActivity(i);
			}
			else if(FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")){
	            LandlineProcess landlineProcess = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();

	            // The first pending stage is completed before the second; if neither is pending,
	            // only an error is logged, and the confirm screen still opens.
	            if (landlineProcess.isFirstValidationPending()) {
	                landlineProcess.completeFirstValidation();
	            }
	            else if (landlineProcess.isSecondValidationPending()) {
	                landlineProcess.completeSecondValidation();
	            }
	            else {
	                Logger.error("UserValidationActivity onPostExecute: is not support in this case landlineProcess: " + landlineProcess);
	            }

	            activity.openConfirmActivity();
			}
			else if (FeatureFlags.isEnabled("registration_show_terms_after_validation")) {
            	activity.clearProgressDialog();
				// Finishing before starting LegalScreen keeps the validation screen off the back
				// stack.
				activity.finish();
        	    Intent intent = new Intent(activity, LegalScreen.class);
        	    activity.setIntentProperties(intent);
        	    activity.startActivity(intent);
			}
			else {
				SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
				editor.putBoolean("USER_VALIDATED", true);
			    // commit writes synchronously, so USER_VALIDATED is stored before
			    // saveUserDataAfterActivation and the benchmark run.
			    editor.commit();
			    TeltelinApplication.getInstance().saveUserDataAfterActivation();

				activity.performCPUBenchmark();
		    }
		}
		else if(code == 408) {
			if (!activity.isFinishing()) {
				activity.showDialog(408);
			}
		}
		else {
			if (!activity.isFinishing()) {
				// The server's errorCode is used directly as the dialog id; the isFinishing guard
				// avoids showing a dialog on a closing activity.
				activity.showDialog(result.errorCode);
			}
		}
	}
}
