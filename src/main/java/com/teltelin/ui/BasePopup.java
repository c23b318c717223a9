package com.teltelin.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of a layout over the centre of the activity; a touch outside closes it. Subclasses
 * wire the layout's items in generatePickerItems and setupListeners.
 */
public abstract class BasePopup {

	protected final Activity activity;
	protected final View rootView;
	protected final View mPickerRoot;
	protected final PopupWindow popup;

	public BasePopup(Activity activity, int layout) {
		this.activity = activity;
		rootView = activity.getLayoutInflater().inflate(layout, null);
		mPickerRoot = rootView;
		popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		generatePickerItems();
		setupListeners();
	}

	/** Sets up the items of the layout */
	protected void generatePickerItems() {
		rootView.setClickable(true);
	}

	protected void setupListeners() {
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show() {
		popup.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		popup.dismiss();
	}

	protected final void setItemSelected(int id, boolean selected) {
		View item = rootView.findViewById(id);
		if (item != null) {
			item.setSelected(selected);
		}
	}
}
