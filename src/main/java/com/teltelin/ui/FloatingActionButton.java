package com.teltelin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltelin.DrawableRes;

/**
 * A round button floating over a list. In MULTI mode a tap shows three smaller action buttons
 * above it and a second tap hides them; in SINGLE mode a tap runs the main action.
 */
public class FloatingActionButton extends LinearLayout {

	private final ImageView main;
	private final ImageView[] actions = new ImageView[3];
	private FloatingActionHandler handler;
	private boolean open;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < actions.length; i++) {
			final int index = i;
			actions[i] = new ImageView(context);
			actions[i].setVisibility(GONE);
			actions[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					runAction(index);
				}
			});
			addView(actions[i]);
		}
		main = new ImageView(context);
		main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler == null) {
					return;
				}
				if (handler.getButtonActionMode() == ButtonActionMode.SINGLE) {
					handler.executeMainAction();
				} else if (open) {
					close();
				} else {
					open();
				}
			}
		});
		addView(main);
	}

	/** Shows the button with the handler's icons; a layout may keep it hidden until a screen wires it. */
	public void setActionHandler(FloatingActionHandler handler) {
		this.handler = handler;
		setVisibility(VISIBLE);
		refresh();
	}

	public void setCallback(FloatingActionButtonCallback callback) {
		setActionHandler(callback);
	}

	/** Reads the icons again from the handler */
	public void refresh() {
		if (handler == null) {
			return;
		}
		int mainIcon = handler.getMainActionButtonResourceId();
		main.setImageResource(mainIcon == -1 ? DrawableRes.fab_main_action : mainIcon);
		actions[0].setImageResource(handler.getFirstActionIconResourceId());
		actions[1].setImageResource(handler.getSecondActionIconResourceId());
		actions[2].setImageResource(handler.getTheardActionIconResourceId());
	}

	private void open() {
		open = true;
		for (ImageView action : actions) {
			action.setVisibility(VISIBLE);
		}
	}

	private void close() {
		open = false;
		for (ImageView action : actions) {
			action.setVisibility(GONE);
		}
	}

	private void runAction(int index) {
		if (index == 0) {
			handler.executeFirstAction();
		} else if (index == 1) {
			handler.executeSecondAction();
		} else {
			handler.executeTheardAction();
		}
	}
}
