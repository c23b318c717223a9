/*
 * Keeps the bar's content in fields and copies it into the views in refresh, so setters called
 * before onCreateView are applied once the view is built. Each setter that changes what is drawn
 * calls refresh, which returns early while the views do not exist. The listener setters need no
 * refresh, because the click handler reads the fields when clicked. addCustomView works on the
 * layout directly and so needs the view to exist.
 */
package com.teltelin.ui.topbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;

/**
 * The title bar of the screens without an action bar: an icon, a title with a line under it,
 * room for a screen's own view, and a button. The button runs the screen's click listener; with
 * none it offers to exit through the TopBarListener. Setters take effect at once; refresh draws
 * the bar again from its state.
 */
public class MenuTopFragment extends Fragment {

	private CharSequence title;
	private CharSequence lowerLine;
	private int iconResId;
	private int buttonIconResId;
	/**
	 * Only DISABLED changes the drawing, by hiding the button; any other mode shows it.
	 */
	private TopBarMode mode = TopBarMode.NORMAL;
	private View.OnClickListener buttonListener;
	private TopBarListener topBarListener;

	private TextView titleView;
	private TextView lowerLineView;
	private ImageView iconView;
	private ImageView buttonView;
	private LinearLayout customViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.menu_top, container, false);
		titleView = (TextView) root.findViewById(ViewIds.menu_top_title);
		lowerLineView = (TextView) root.findViewById(ViewIds.menu_top_lower_line);
		iconView = (ImageView) root.findViewById(ViewIds.menu_top_icon);
		buttonView = (ImageView) root.findViewById(ViewIds.menu_top_button);
		customViews = (LinearLayout) root.findViewById(ViewIds.menu_top_custom);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onClick(v);
				} else if (topBarListener != null) {
					topBarListener.showExitDialog();
				}
			}
		});
		refresh();
		return root;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		refresh();
	}

	public void setTitle(int titleResId) {
		// getString needs the fragment to be attached, unlike the CharSequence overload.
		setTitle(getString(titleResId));
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setTitleResource(int titleResId) {
		setTitle(titleResId);
	}

	public void setLowerLineText(CharSequence text) {
		lowerLine = text;
		refresh();
	}

	public void setIcon(int resId) {
		iconResId = resId;
		refresh();
	}

	public void setButtonIcon(int resId) {
		buttonIconResId = resId;
		refresh();
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		buttonListener = listener;
	}

	public void setTopBarListener(TopBarListener listener) {
		topBarListener = listener;
	}

	public void setMode(TopBarMode mode) {
		this.mode = mode;
		refresh();
	}

	public void addCustomView(View view) {
		customViews.addView(view);
	}

	public void refresh() {
		// titleView stands for all the views, since onCreateView assigns them together before it
		// calls refresh.
		if (titleView == null) {
			return;
		}
		titleView.setText(title);
		lowerLineView.setText(lowerLine);
		// Null or empty text hides the line, so its space collapses.
		lowerLineView.setVisibility(TextUtils.isEmpty(lowerLine) ? View.GONE : View.VISIBLE);
		// A resource id of 0 means no icon: the view is hidden and its old image is left as it
		// was.
		iconView.setVisibility(iconResId == 0 ? View.GONE : View.VISIBLE);
		if (iconResId != 0) {
			iconView.setImageResource(iconResId);
		}
		// Without a button icon the default drawable is used, so the button stays visible unless
		// the mode is DISABLED.
		buttonView.setImageResource(buttonIconResId != 0 ? buttonIconResId : DrawableRes.menu_top_button);
		buttonView.setVisibility(mode == TopBarMode.DISABLED ? View.GONE : View.VISIBLE);
	}
}
