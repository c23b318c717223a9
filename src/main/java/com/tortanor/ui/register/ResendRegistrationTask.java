/*
 * Resends registration without repeating number validation, reusing the parent's onPostExecute for
 * the result. requestRegistration is overridden to record the chosen method on the activity and
 * clear mMakeMDLRequest. It also stores the current mUserId as the landline number, then sends the
 * request directly. None of the parent's line type or duplicate checks apply. activity3 refers to
 * the same activity the parent stores.
 */
package com.tortanor.ui.register;

import android.os.Build;

import com.teltelin.Constants;
import com.teltelin.TeltelinApplication;
import com.teltelin.LandlineProcess;
import com.teltelin.comm.registration.RegistrationRequest;
import com.teltelin.comm.registration.RegistrationResponse;
import com.teltelin.comm.registration.ValidationCodeMethod;

public final class ResendRegistrationTask extends
		RegistrationRequestTask {
	final BaseUserRegistrationDialogActivity activity3;

	public ResendRegistrationTask(BaseUserRegistrationDialogActivity activity) {

		super(activity,(byte) 0);
		activity3 = activity;
	}

	@Override
	protected final RegistrationResponse doInBackground(ValidationCodeMethod... codeMethodParams) {
		return requestRegistration(codeMethodParams);
	}

	@Override
    protected final RegistrationResponse requestRegistration (ValidationCodeMethod... codeMethoud) {
		activity3.mValidationCodeMethoud = codeMethoud[0];

		String appTypeID = String.valueOf(TeltelinApplication.getAppTypeId());
		activity3.mMakeMDLRequest = false;
		LandlineProcess landlineProcess = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
        // No line type is checked here, so whatever number is current is recorded as the landline
        // number.
        landlineProcess.setLandlineNumber(activity3.mUserId);
        TeltelinApplication.getInstance().getDbFactory();
        RegistrationResponse retVal = RegistrationRequest.send(codeMethoud[0], activity3.mUserId, activity3.mCountryPrefixCode, TeltelinApplication.getDeviceId2(), Build.MODEL, Constants.getAppVersion(),appTypeID);

        return retVal;
	}
}
