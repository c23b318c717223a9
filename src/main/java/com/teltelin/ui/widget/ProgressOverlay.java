/*
 * A titleless dialog with a transparent window showing a spinner and, when given, a white line of
 * text under it. It is made only through the static show methods, which build and show it in one
 * step and return it so the caller can dismiss it when the work is done; the forms without a
 * cancelable argument make it non-cancelable.
 */
package com.teltelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional line of text over a see-through window, shown while work runs
 */
public final class ProgressOverlay extends Dialog {

	private ProgressOverlay(Context context, CharSequence message, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		// A null or empty message leaves the spinner alone.
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(Color.WHITE);
			layout.addView(text);
		}
		setContentView(layout);
		// The transparent window background leaves only the spinner and text over the screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
	}

	public static ProgressOverlay show(Context context, CharSequence message) {
		return show(context, message, false);
	}

	public static ProgressOverlay show(Context context, CharSequence message, boolean cancelable) {
		ProgressOverlay overlay = new ProgressOverlay(context, message, cancelable);
		overlay.show();
		return overlay;
	}

	/** The title goes above the message */
	public static ProgressOverlay show(Context context, CharSequence title, CharSequence message) {
		// Title and message share one text line joined by a newline, e.g. "Saving" and "Please
		// wait" show as two lines; with no title the message stands alone.
		boolean hasTitle = title != null && title.length() > 0;
		return show(context, hasTitle ? title + "\n" + message : message, false);
	}
}
