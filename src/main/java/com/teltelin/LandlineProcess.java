package com.teltelin;

/**
 * Registration with a mobile and a landline number: the numbers given, which of the two validations is
 * pending, and the route of the code (SMS to the mobile, a call to the landline) until the user clears it.
 */
public final class LandlineProcess {
	private String mobileNumber;
	private String landlineNumber;
	private String secondaryNumber;
	private String number;
	private boolean firstValidated;
	private boolean secondValidated;
	private boolean smsCleared;
	private boolean callCleared;

	public boolean hasMobileNumber() {
		return mobileNumber != null;
	}

	public void setMobileNumber(String number) {
		mobileNumber = number;
		this.number = number;
		smsCleared = false;
	}

	public boolean hasLandlineNumber() {
		return landlineNumber != null;
	}

	public void setLandlineNumber(String number) {
		landlineNumber = number;
		this.number = number;
		callCleared = false;
	}

	/** The number given last, the mobile's or the landline's. */
	public String getNumber() {
		return number;
	}

	public String getSecondaryNumber() {
		return secondaryNumber;
	}

	public void setSecondaryNumber(String number) {
		secondaryNumber = number;
	}

	public boolean isFirstValidationPending() {
		return (hasMobileNumber() || hasLandlineNumber()) && !firstValidated;
	}

	public void completeFirstValidation() {
		firstValidated = true;
	}

	/** After the first number is validated, the second one is, when both were given. */
	public boolean isSecondValidationPending() {
		return firstValidated && hasMobileNumber() && hasLandlineNumber() && !secondValidated;
	}

	public void completeSecondValidation() {
		secondValidated = true;
	}

	private boolean pending() {
		return isFirstValidationPending() || isSecondValidationPending();
	}

	/** The mobile number is validated first (by SMS), the landline second (by a call). */
	private boolean mobilePending() {
		return isFirstValidationPending() && hasMobileNumber();
	}

	/** The pending code goes by SMS to the mobile number. */
	public boolean isSmsRoute() {
		return mobilePending() && !smsCleared;
	}

	/** The pending code comes by a call to the landline number. */
	public boolean isCallRoute() {
		return pending() && !mobilePending() && hasLandlineNumber() && !callCleared;
	}

	public void clearSmsRoute() {
		smsCleared = true;
	}

	public void clearCallRoute() {
		callCleared = true;
	}
}
