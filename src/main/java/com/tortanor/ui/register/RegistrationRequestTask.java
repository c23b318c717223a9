/*
 * Registers a phone number in two phases and updates the owning registration activity from the
 * result. On the background thread, requestRegistration validates the number first. It may then
 * fill in the shared LandlineProcess and either build a local error response or send the real
 * registration request. On the UI thread, onPostExecute stores the returned ids on success, then
 * either waits for an SMS or opens the validation screen. Failures are mapped to dialog ids. The
 * activity's fields are written from both threads, and onPostExecute relies on error codes 2, 3,
 * 2000 and 2001 that requestRegistration produces itself.
 */
package com.tortanor.ui.register;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.teltelin.AppState;
import com.teltelin.Constants;
import com.teltelin.TeltelinApplication;
import com.teltelin.LandlineProcess;
import com.teltelin.comm.registration.NumberValidator;
import com.teltelin.comm.registration.RegistrationRequest;
import com.teltelin.comm.registration.RegistrationResponse;
import com.teltelin.comm.registration.ValidationCodeMethod;
import com.teltelin.comm.registration.ValidationResponse;
import com.teltelin.config.FeatureFlags;

class RegistrationRequestTask extends AsyncTask<ValidationCodeMethod,Void,RegistrationResponse> {
    final BaseUserRegistrationDialogActivity activity;

    RegistrationRequestTask(BaseUserRegistrationDialogActivity activity) {
        this.activity = activity;
    }

    RegistrationRequestTask(BaseUserRegistrationDialogActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected RegistrationResponse doInBackground(ValidationCodeMethod... params) {
        return requestRegistration(params);
    }

    @Override
    protected void onPostExecute(RegistrationResponse resp) {
        int resultCode = resp.getStatusCode();

        if (resultCode == 201 || resultCode == 200) {
            activity.mDeviceId = resp.deviceId;
            activity.mCreateDate = resp.createDate;
            // Order matters: the entered number in mUserId is saved to mUserPhoneNumber before
            // mUserId is overwritten with the server's user id.
            activity.mUserPhoneNumber = activity.mUserId;
            activity.mUserId = resp.userId;
            // SMS waits for automatic validation; any other method opens the validation activity
            // with request code 3002.
            if (activity.mValidationCodeMethoud == ValidationCodeMethod.SMS) {
				TeltelinApplication.getInstance().setState(AppState.PENDING_AUTOMATIC_VALIDATION);
				if (!activity.isFinishing()) {
					activity.showWaitForSMSDialog();
				}
            }
            else {
            	activity.openValidationActivity(3002);
            }
        } else if (resultCode == 408) {
            activity.dismissWaitForSMSDialog();
            if (!activity.isFinishing()) {
                activity.showDialog(408);
            }
        } else if(resp.errorCode == 2){
            activity.mUserPhoneNumber = activity.mUserId;
            activity.openCallMeActivity();
        } else {
            activity.dismissWaitForSMSDialog();
        	// Listed codes, including the locally built 3, 2000 and 2001, are shown as their own
        	// dialog id.
        	switch (resp.errorCode) {
                case 1:
                case 3:
                case 4:
                case 1005:
                case 1007:
                case 1009:
                case 1018:
                case 1022:
                case 1023:
                case 1025:
                case 1030:
                case 1031:
                case 2000:
                case 2001:
        			activity.showDialog(resp.errorCode);
        			break;
        		// Unlisted codes collapse by method: errorCode 1500 after a CALL request shows
        		// dialog 2, after SMS shows dialog 1.
        		default:
                    if (activity.mValidationCodeMethoud == ValidationCodeMethod.CALL) {
                        if (!activity.isFinishing()) {
                            activity.showDialog(2);
                        }
                    }
                    else {
                        if (!activity.isFinishing()) {
                            activity.showDialog(1);
                        }
                    }
        			break;
        	}
        }
    }
    /**
     * The number is always validated first. In the landline flow, a second number of a type
     * already recorded returns error 3 without any request being sent. A mobile number forces SMS.
     * A landline not after call-me-again returns error 2. After call-me-again, only the activity
     * field is switched to CALL, and sendMethod keeps the caller's method.
     */
    protected RegistrationResponse requestRegistration (ValidationCodeMethod... codeMethoud){

        // get app type id
        String appTypeID = String.valueOf(TeltelinApplication.getAppTypeId());

        ValidationResponse validateRes = NumberValidator.validate(activity.mUserId, activity.mCountryPrefixCode, appTypeID, TeltelinApplication.getDeviceId2());

        RegistrationResponse retVal = null;
        LandlineProcess landlineProcess = null;
        ValidationCodeMethod sendMethod = codeMethoud[0];
        if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile") && validateRes.landlineFlowEnabled) {
        	landlineProcess = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
            // lineType must be non-null when the landline flow is active, since equals is called
            // on it.
            if (validateRes.lineType.equals("mobile")) {
                if (landlineProcess.hasMobileNumber()) {
                    retVal = new RegistrationResponse();
                    retVal.errorCode = 3;
                    return retVal;
                }
                else {

                    activity.mValidationCodeMethoud = ValidationCodeMethod.SMS;
                    sendMethod = ValidationCodeMethod.SMS;
                    landlineProcess.setMobileNumber(activity.mUserId);
                    // When no usable secondary number is returned it is reset to null, so a value
                    // from an earlier pass is not kept.
                    if (validateRes.hasSecondaryNumber && !TextUtils.isEmpty(validateRes.secondaryNumber)) {
                    	landlineProcess.setSecondaryNumber(validateRes.secondaryNumber);
                    }
            		else {
            			landlineProcess.setSecondaryNumber(null);
            		}
                }
            }
        	else if(validateRes.lineType.equals("landline")) {
                if (landlineProcess.hasLandlineNumber()) {
                    retVal = new RegistrationResponse();
                    retVal.errorCode = 3;
                    return retVal;
                }
                else {
                    landlineProcess.setLandlineNumber(activity.mUserId);

                    if (!activity.isAfterCallMeAgain()) {
                        retVal = new RegistrationResponse();
                        retVal.errorCode = 2;
                        return retVal;
                    }
                    else {
                        activity.mValidationCodeMethoud = ValidationCodeMethod.CALL;
                    }
                }

        	}
        }

        // Status 200 or errorCode 1004 both continue to the checks below; any other result copies
        // the validator's errorCode into a response without sending.
        if (validateRes.getStatusCode() == 200 || validateRes.errorCode == 1004) {
            // Comparing from the literal tolerates a null lineType here.
            activity.mIsLandline = "landline".equals(validateRes.lineType);
            // An unfinished required sequence yields 2001 and restores the caller's method,
            // undoing any SMS or CALL forced above.
            if(validateRes.sequenceRequired && !validateRes.sequenceCompleted) {
                retVal = new RegistrationResponse();
                retVal.errorCode = 2001;
                retVal.setError(retVal.errorCode);

                activity.mValidationCodeMethoud = codeMethoud[0];
            }
            else if(!validateRes.sameUser && validateRes.msisdnExists && !activity.mMakeMDLRequest){
                retVal = new RegistrationResponse();
                retVal.errorCode = 2000;

                activity.mValidationCodeMethoud = codeMethoud[0];

                activity.mAppType = appTypeID;
                retVal.setError(retVal.errorCode);
            }
            else {
                activity.mMakeMDLRequest = false;
                TeltelinApplication.getInstance().getDbFactory();
                // Uses sendMethod, which is SMS when the mobile branch forced it.
                retVal = RegistrationRequest.send(sendMethod, activity.mUserId, activity.mCountryPrefixCode, TeltelinApplication.getDeviceId2(), Build.MODEL, Constants.getAppVersion(),appTypeID);
            }
        }
        else {
            retVal = new RegistrationResponse();
            retVal.errorCode = validateRes.errorCode;
            retVal.setError(retVal.errorCode);
        }

        return retVal;

    }
}
