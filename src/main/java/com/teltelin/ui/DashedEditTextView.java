/*
 * A numeric EditText reports its contents to one optional listener at two points: after every text
 * change, and when the user presses the keyboard's done key or a hardware Enter. Nothing is
 * reported before setListener is called.
 */
package com.teltelin.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The field of a numeric activation code, with dashes shown while it is empty. Each change, and
 * the keyboard's done key, report the code to the listener.
 */
public class DashedEditTextView extends EditText {

	private DashedEditTextListener listener;

	public DashedEditTextView(Context context) {
		super(context);
		init();
	}

	public DashedEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setHint("- - - -");
		// Setting text from code, as setCode does, fires this watcher too, so the listener also
		// checks codes that were not typed.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The full current text is passed, not just the changed part, so an empty field
				// reports an empty string.
				if (listener != null) {
					listener.validateText(s.toString());
				}
			}
		});
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A soft keyboard sends IME_ACTION_DONE, while a hardware Enter arrives as a key
				// event. Only its down press counts, so one key press confirms the code once, not
				// twice.
				boolean done = actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
				if (done && listener != null) {
					listener.onCompleteKeyPressed(DashedEditTextView.this);
				}
				// Returning true consumes the action, so the keyboard's default handling for done
				// does not run.
				return done;
			}
		});
	}

	public void setListener(DashedEditTextListener listener) {
		this.listener = listener;
	}

	public String getCode() {
		return getText().toString();
	}

	public void setCode(String code) {
		setText(code);
	}

	public void setCodeTypeface(Typeface typeface) {
		setTypeface(typeface);
	}
}
