package com.teltelin;

/**
 * Where a registration stands, as the landline process of the profile cache holds it: the number given last
 * (until the user drops it for another), and whether the code for a number comes by SMS (to the mobile) or by a
 * call (to the landline).
 */
public final class RegistrationState {

	private String phoneNumber;
	private boolean phoneNumberSet;

	private static LandlineProcess process() {
		return TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
	}

	public String getPhoneNumber() {
		return phoneNumberSet ? phoneNumber : process().getNumber();
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		phoneNumberSet = true;
	}

	public boolean hasNoPhoneNumber() {
		String number = getPhoneNumber();
		return number == null || number.length() == 0;
	}

	public boolean hasPhoneService() {
		return TeltelinApplication.getInstance().hasPhoneService();
	}

	/** A device without phone service registers with a device name instead of a number. */
	public boolean isDeviceNameRequired() {
		return !hasPhoneService();
	}

	/** The number to give is the mobile's, its code by SMS, until a mobile number is given. */
	public boolean isSmsActivation() {
		return !process().hasMobileNumber();
	}

	/** After the mobile, the number to give is the landline's, its code by a call. */
	public boolean isCallActivation() {
		return process().hasMobileNumber() && !process().hasLandlineNumber();
	}

	/** The code of the number given is on its way by SMS. */
	public boolean isSmsValidation() {
		return process().isSmsRoute();
	}

	/** The code of the number given is on its way by a call. */
	public boolean isCallValidation() {
		return process().isCallRoute();
	}

	public void cancelSms(Object reason) {
		process().clearSmsRoute();
	}

	public void cancelCall(Object reason) {
		process().clearCallRoute();
	}

	/** A number is given (or none can be, without phone service) and no code is still on its way. */
	public boolean canFinishRegistration() {
		return (!hasNoPhoneNumber() || !hasPhoneService()) && !isSmsValidation() && !isCallValidation();
	}
}
