package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Error handed to the application listeners. The error code is one of Constants.ErrorCodes.
 */
public class MobileError {

	private int errorCode;
	private String errorMessage;

	/**
	 * Seconds the server asked to wait before retrying, 0 when not given.
	 */
	public int retryAfter;

	public MobileError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public MobileError(MobileException exception) {
		this(exception.getErrorCode(), exception.getMessage());
		this.retryAfter = exception.retryAfter;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "MobileError [" + errorCode + "] " + errorMessage;
	}
}
