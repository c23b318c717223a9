package com.teltelin;

/**
 * Registration with a mobile and a landline number: the numbers given, and for each whether it is done
 * (validated, or its code route cleared). The mobile's code comes by SMS, the landline's by a call; the
 * number given first is validated first, the other one second.
 */
public final class LandlineProcess {
	private String mobileNumber;
	private String landlineNumber;
	private String secondaryNumber;
	private String number;
	private boolean mobileDone;
	private boolean landlineDone;

	public boolean hasMobileNumber() {
		return mobileNumber != null;
	}

	public void setMobileNumber(String number) {
		mobileNumber = number;
		this.number = number;
		mobileDone = false;
	}

	public boolean hasLandlineNumber() {
		return landlineNumber != null;
	}

	public void setLandlineNumber(String number) {
		landlineNumber = number;
		this.number = number;
		landlineDone = false;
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

	/** A number is given and none is done yet. */
	public boolean isFirstValidationPending() {
		return (hasMobileNumber() || hasLandlineNumber()) && !mobileDone && !landlineDone;
	}

	public void completeFirstValidation() {
		completeValidation();
	}

	/** One number is done and the other is given but not done. */
	public boolean isSecondValidationPending() {
		return (mobileDone || landlineDone) && (isSmsRoute() || isCallRoute());
	}

	public void completeSecondValidation() {
		completeValidation();
	}

	/** The number whose code is on its way is done. */
	private void completeValidation() {
		if (isSmsRoute()) {
			mobileDone = true;
		} else {
			landlineDone = true;
		}
	}

	/** The pending code goes by SMS to the mobile number. */
	public boolean isSmsRoute() {
		return hasMobileNumber() && !mobileDone;
	}

	/** The pending code comes by a call to the landline number. */
	public boolean isCallRoute() {
		return hasLandlineNumber() && !landlineDone && !isSmsRoute();
	}

	public void clearSmsRoute() {
		mobileDone = true;
	}

	public void clearCallRoute() {
		landlineDone = true;
	}
}
