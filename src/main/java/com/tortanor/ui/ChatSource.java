/*
 * Lists three chat sources, with UNKNOWN as the first value.
 */
package com.tortanor.ui;

public enum ChatSource {
	UNKNOWN,
	TELTELIN_CHAT,
	TEXT_OUT
}
