/*
 * Draws two rounded handles, each a quarter of the view wide, green on the left and red on the
 * right, and lets the user drag one of them. A touch down on a handle grabs it and tells the
 * trigger listener at once; each move stores the offset from the down point and redraws. On
 * release the grab ends and, only if the handle travelled more than half the width toward the
 * other end, the action listener hears which handle it was. A cancel drops the grab without
 * telling either listener.
 */
package com.teltelin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltelin.Strings;

/**
 * The slide-to-answer control of the call screens: a handle at each end; sliding the left one
 * across half the width ends action 1 (answer), sliding the right one ends action 2 (decline).
 */
public class SlidingTab extends View {

	public static final int LEFT_HANDLE = 1;
	public static final int RIGHT_HANDLE = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private OnTriggerListener triggerListener;
	private SlidingActionListener actionListener;
	private int grabbed;
	private float downX;
	private float offset;

	public SlidingTab(Context context) {
		super(context);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		triggerListener = listener;
	}

	public void setSlidingActionListener(SlidingActionListener listener) {
		actionListener = listener;
	}

	public void setOnSlidingActionListener(SlidingActionListener listener) {
		setSlidingActionListener(listener);
	}

	private float handleWidth() {
		return getWidth() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// A touch between the two handles grabs nothing; with width 400, x below 100 grabs the
			// left handle and x above 300 the right one.
			grabbed = downX < handleWidth() ? LEFT_HANDLE : downX > getWidth() - handleWidth() ? RIGHT_HANDLE : 0;
			if (grabbed != 0 && triggerListener != null) {
				triggerListener.onTrigger(grabbed);
			}
			// Returning false for a miss means this view gets no further events of that gesture.
			return grabbed != 0;
		case MotionEvent.ACTION_MOVE:
			offset = event.getX() - downX;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// The left handle counts only when dragged right and the right handle only when
			// dragged left; with width 400 that needs an offset above 200 or below -200.
			boolean slidIn = grabbed == LEFT_HANDLE ? offset > getWidth() / 2f : grabbed == RIGHT_HANDLE && -offset > getWidth() / 2f;
			// The handle is saved before the grab is cleared, so the handle is redrawn at rest
			// before the listener is told.
			int action = grabbed;
			grabbed = 0;
			offset = 0;
			invalidate();
			if (slidIn && actionListener != null) {
				actionListener.onActionEnded(action);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			grabbed = 0;
			offset = 0;
			invalidate();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = handleWidth();
		float h = getHeight();
		// Each handle is clamped so it can only move inward from its end.
		float left = grabbed == LEFT_HANDLE ? Math.max(0, offset) : 0;
		float right = grabbed == RIGHT_HANDLE ? Math.min(0, offset) : 0;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h / 3);
		drawHandle(canvas, left, w, h, Color.rgb(40, 160, 60), getContext().getString(Strings.slide_answer));
		drawHandle(canvas, getWidth() - w + right, w, h, Color.rgb(200, 40, 40), getContext().getString(Strings.slide_decline));
	}

	private void drawHandle(Canvas canvas, float x, float w, float h, int color, String label) {
		paint.setColor(color);
		rect.set(x, 0, x + w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// A baseline of h/2 plus a third of the text size (itself h/3) roughly centres the label
		// vertically.
		canvas.drawText(label, x + w / 2, h / 2 + paint.getTextSize() / 3, paint);
	}
}
