/*
 * Sends new Request(0) through Transport off the main thread, then on the UI thread treats HTTP
 * 200 or 201 as success. On success the returned user name, password, user id and token go into
 * the cached profile, USER_VALIDATED is set, user data is saved and the sender's callback
 * finishes. Any other code goes to the callback's onError with the response's description.
 */
package com.teltelin.registration;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.teltelin.TeltelinApplication;
import com.teltelin.UserProfile;
import com.teltelin.comm.Request;
import com.teltelin.comm.transport.Response;
import com.teltelin.comm.transport.Transport;

import java.net.HttpURLConnection;

final class RegistrationTask extends AsyncTask<String, Void, Response> {

	final RegistrationSender sender;
	
	RegistrationTask(RegistrationSender sender) {
		this.sender = sender;
	}
		
	@Override
	protected Response doInBackground(String... params) {
		return Transport.send(new Request(0));
	}	
		
	@Override
	protected void onPostExecute(Response result) {
		final int a_resultCode = result.getResultCode();
		if(a_resultCode == HttpURLConnection.HTTP_CREATED || a_resultCode == HttpURLConnection.HTTP_OK) {
			
			UserProfile a_userProfile = TeltelinApplication.getInstance().getProfileCache().getProfile();
			
			a_userProfile.setUserName(result.userName);
			a_userProfile.setPassword(result.password);
			
			a_userProfile.userId = result.userId;
			a_userProfile.token = result.token;

			SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
			editor.putBoolean("USER_VALIDATED", true);
			// commit writes synchronously, so the flag is stored before
			// saveUserDataAfterActivation and finishRegistration run.
			editor.commit();
			
			TeltelinApplication.getInstance().saveUserDataAfterActivation();
			
			sender.callback.finishRegistration();
		} else {
			sender.callback.onError(a_resultCode, result.errorDescription);
		}
	}
}
