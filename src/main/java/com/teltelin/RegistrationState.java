package com.teltelin;

/**
 * Where a registration stands: the phone number given, and whether the code is on its way by SMS or by a
 * call, for the activation or for the validation of the number.
 */
public final class RegistrationState {

	private String phoneNumber;
	private boolean validation;
	private boolean sms;
	private boolean call;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean hasNoPhoneNumber() {
		return phoneNumber == null || phoneNumber.length() == 0;
	}

	public boolean hasPhoneService() {
		return TeltelinApplication.getInstance().hasPhoneService();
	}

	/** A device without phone service registers with a device name instead of a number. */
	public boolean isDeviceNameRequired() {
		return !hasPhoneService();
	}

	/** The code is sent by SMS; validation tells whether it validates a number rather than activates the account. */
	public void startSms(boolean validation) {
		this.validation = validation;
		sms = true;
		call = false;
	}

	public void startCall(boolean validation) {
		this.validation = validation;
		call = true;
		sms = false;
	}

	public boolean isSmsActivation() {
		return sms && !validation;
	}

	public boolean isCallActivation() {
		return call && !validation;
	}

	public boolean isSmsValidation() {
		return sms && validation;
	}

	public boolean isCallValidation() {
		return call && validation;
	}

	public void cancelSms(Object reason) {
		sms = false;
	}

	public void cancelCall(Object reason) {
		call = false;
	}

	/** A number is given (or none can be, without phone service) and no code is still on its way. */
	public boolean canFinishRegistration() {
		return (!hasNoPhoneNumber() || !hasPhoneService()) && !sms && !call;
	}
}
