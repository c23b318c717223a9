package com.teltelin.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field of a dialled number or of the sent DTMF digits, of limited length
 */
public class PhoneEditText extends EditText {

	public PhoneEditText(Context context) {
		super(context);
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxLength(int length) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public void setMaxDigits(int digits) {
		setMaxLength(digits);
	}
}
