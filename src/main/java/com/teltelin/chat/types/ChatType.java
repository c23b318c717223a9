package com.teltelin.chat.types;

/**
 * Kind of chat a message belongs to, as stored with the message (data_3)
 */
public enum ChatType {
	ONE_TO_ONE(0),
	GROUP_CHAT(1);

	private final int value;

	ChatType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
