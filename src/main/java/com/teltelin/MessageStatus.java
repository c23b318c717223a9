/*
 * Delivery states of a chat message, each with a stored numeric code.
 */
package com.teltelin;

public enum MessageStatus {
	PENDING(1),
	SENT_TO_SERVER(2),
	DELIVERED(3),
	EXPIRED(4),
	FAILED(5),
	MEDIA_TRANSFER_CANCELED(6),
  DELIVERED_BY_SMS(7),
  SENT_BY_SMS (100);
	
	private int code;
	MessageStatus(int code) {
		this.code = code;
	}
	
	public  int getCode() {
		return code;
	}
	
	/**
	 * Searches the values in order; an unknown code, such as 0, falls back to PENDING.
	 */
	public static MessageStatus fromCode( int code) {
		for (MessageStatus status : MessageStatus.values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		
		return PENDING;
	}
}
