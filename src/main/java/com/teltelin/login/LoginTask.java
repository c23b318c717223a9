package com.teltelin.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserProfile;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signs in an existing account on the services host. On success the credentials go to the
 * user profile (and the SIP account, if given, to the preferences), where the registration that
 * follows takes them.
 */
public final class LoginTask extends AsyncTask<LoginParams, Void, String> {

	static final long TIMEOUT_S = 30;

	private LoginParams params;

	@Override
	protected String doInBackground(LoginParams... all) {
		params = all[0];
		final CountDownLatch done = new CountDownLatch(1);
		final String[] error = new String[1];
		try {
			KandyRecord user = new KandyRecord(params.username, FeatureFlags.getString("domain_name"));
			KandyCore.getInstance().getAccess().login(user, params.password, new KandyLoginResponseListener() {
				@Override
				public void onLoginSucceeded() {
					done.countDown();
				}

				@Override
				public void onRequestFailed(int errCode, String errMsg) {
					error[0] = errMsg == null ? String.valueOf(errCode) : errMsg;
					done.countDown();
				}
			});
			if (!done.await(TIMEOUT_S, TimeUnit.SECONDS)) {
				return "timeout";
			}
		} catch (Exception e) {
			Logger.error("LoginTask: " + e);
			return String.valueOf(e.getMessage());
		}
		return error[0];
	}

	@Override
	protected void onPostExecute(String error) {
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
