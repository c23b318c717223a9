/*
 * Sends the entered activation code to the server on a background thread, then routes the user on
 * the UI thread according to the answer. The activity supplies the stored user id, create date and
 * device id, and its callbacks drive what follows. On success the cached user profile takes the
 * server's credentials. Feature flags are checked in a fixed order: login flow first, then the
 * landline and mobile flow, then the terms-after-validation flow, and finally the default path
 * that marks the user validated. Any other status hands the server's validation info back to the
 * activity.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.teltelin.TeltelinApplication;
import com.teltelin.LandlineProcess;
import com.teltelin.UserProfile;
import com.teltelin.logging.Logger;
import com.teltelin.comm.registration.ActivationApi;
import com.teltelin.comm.registration.RegistrationResponse;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.tortanor.ui.LegalScreen;

/*package*/final class SendActivationRequestTask extends AsyncTask<String, Integer, RegistrationResponse>
{
    /**
     * This task is bound to one activity for its whole life. Both callbacks read that activity's
     * fields and call its methods.
     */
    final private BaseUserAutomaticValidating activity;

    /*package*/SendActivationRequestTask(BaseUserAutomaticValidating activity)
    {
        this.activity = activity;
    }

    @Override
    protected RegistrationResponse doInBackground(String... params)
    {
        String username = TeltelinApplication.getInstance().getUsername();
        String password = TeltelinApplication.getInstance().getPassword();
        // Unregisters the SMS receiver before the blocking network call, so no incoming SMS is
        // handled while activation is in flight.
        activity.unregisterSmsReciever();
        // params[0] is the activation code, so execute must be called with at least one string. An
        // empty array throws ArrayIndexOutOfBoundsException.
        return ActivationApi.activate(params[0], activity.mUserId, activity.mCreateDate, activity.mDeviceId, username, password);
    }
    
    @Override
    protected void onPostExecute(RegistrationResponse respons)
    {
        // onPostExecute runs on the UI thread, so the wait dialog is dismissed here first, on
        // success and on failure alike.
        activity.dismissWaitForSMSDialog();
        // The response must be non-null here, because nothing guards against a null before its
        // status is read.
        int statusCode = respons.getStatusCode();
        // Only 200 and 201 count as success. Any other code, for example 204 or 400, takes the
        // failure branch.
        if (statusCode == 201 || statusCode == 200) {
            // Activated successfully
            UserProfile user = TeltelinApplication.getInstance().getProfileCache().getUserProfile();
            // The server's user id, password and session token and secret overwrite the cached
            // profile before any next screen starts, so that screen sees the new credentials.
            user.setUserId(respons.userId);
            user.setPassword(respons.password);
            user.sessionToken=respons.sessionToken;
            user.sessionSecret=respons.sessionSecret;

            Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.GENERIC_BUTTON_CLICKED, "Account acctivated", 0);
            if (FeatureFlags.isEnabled("featureEnable_loginFlow"))
            {
                Intent newIntent = new Intent(activity, LoginActivity.class);
                newIntent.putExtra("USER_ID", respons.userId);
                newIntent.putExtra("password", respons.password);
                // CLEAR_TOP closes any activities above an existing LoginActivity in the task
                // instead of stacking a second one.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(newIntent);
            } else
            if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
                LandlineProcess landlineState = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
                // Only one route is cleared. The call route is checked first, so when both report
                // true only the call route is cleared.
                if (landlineState.isCallRoute()) {
                    landlineState.clearCallRoute();
                } else if (landlineState.isSmsRoute()) {
                    landlineState.clearSmsRoute();
                } else {
                    Logger.error("SendActivationRequestTask onPostExecute: this case is not supported " + landlineState);
                }
                // Opens the confirm screen even when neither route was set and only an error was
                // logged.
                activity.openConfirmActivity();
            } else {
                if (FeatureFlags.isEnabled("registration_show_terms_after_validation"))
                {
                    // finish() only schedules the teardown, so the activity can still start the
                    // legal screen and copy its extras right after.
                    activity.finish();
                    Intent intent = new Intent(activity, LegalScreen.class);
                    activity.setIntentProperties(intent);
                    activity.startActivity(intent);
                }
                else
                {
                    SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("USER_VALIDATED", true);
                    // commit() writes synchronously, so the validated flag is stored before the
                    // user data is saved and the benchmark starts.
                    edit.commit();
                    TeltelinApplication.getInstance().saveUserDataAfterActivation();
                    activity.performCPUBenchmark();
                }
            }
        } else {
            // Activation failed
            activity.openValidationActivity(respons.validationInfo);
        }
    }
}
