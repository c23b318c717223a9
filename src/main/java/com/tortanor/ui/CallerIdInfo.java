package com.tortanor.ui;

/**
 * What a caller-id lookup found for a number: the name to show for it.
 */
public class CallerIdInfo {
	private final String number;
	private final String name;

	public CallerIdInfo(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
