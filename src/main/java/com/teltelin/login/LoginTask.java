package com.teltelin.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserProfile;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;


/**
 * Signs in an existing account on the services host. On success the credentials go to the
 * user profile (and the SIP account, if given, to the preferences), where the registration that
 * follows takes them.
 */
public final class LoginTask extends AsyncTask<LoginParams, Void, String> {

	private LoginParams params;

	/**
	 * Starts the login and returns: the SDK runs its requests as AsyncTasks too, which wait until
	 * this one is done. The result comes to the main thread.
	 */
	@Override
	protected String doInBackground(LoginParams... all) {
		params = all[0];
		final Handler main = new Handler(Looper.getMainLooper());
		try {
			// the services host, as the app points the SDK at it when a session is created
			Kandy.getGlobalSettings().setKandyHostURL(FeatureFlags.getString("url_teltelin_services"));
			KandyRecord user = new KandyRecord(params.username, FeatureFlags.getString("domain_name"));
			KandyCore.getInstance().getAccess().login(user, params.password, new KandyLoginResponseListener() {
				@Override
				public void onLoginSucceeded() {
					main.post(() -> done(null));
				}

				@Override
				public void onRequestFailed(int errCode, String errMsg) {
					main.post(() -> done(errMsg == null ? String.valueOf(errCode) : errMsg));
				}
			});
		} catch (Exception e) {
			Logger.error("LoginTask: " + e);
			main.post(() -> done(String.valueOf(e.getMessage())));
		}
		return null;
	}

	private void done(String error) {
		if (error != null) {
			params.listener.onFail(error);
			return;
		}
		UserProfile profile = TeltelinApplication.getInstance().getProfileCache().getProfile();
		profile.setUserName(params.username);
		profile.setPassword(params.password);
		if (params.sipUsername != null) {
			SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
			editor.putString("sip_user_name", params.sipUsername);
			editor.putString("sip_password", params.sipPassword);
			editor.commit();
		}
		params.listener.onSuccess();
	}
}
