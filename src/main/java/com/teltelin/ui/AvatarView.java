/*
 * ImageView that shows a contact's bitmap when there is one, and otherwise paints a coloured
 * circle with up to two uppercase initials. setAvatar stores the initials and colour and
 * invalidates, and onDraw paints them over the cleared image.
 */
package com.teltelin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltelin.Buddy;
import com.teltelin.ui.addressbook.AddressBookImageLoader;

/**
 * A contact's picture; without one, the initials of the name on a colour taken from the name
 */
public class AvatarView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String initials;
	private int color;

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvatar(Bitmap bitmap, String name) {
		if (bitmap != null) {
			initials = null;
			setImageBitmap(bitmap);
			return;
		}
		setImageDrawable(null);
		initials = initialsOf(name);
		// The hue is the name's hash with the sign bit cleared, taken mod 360, so the same name
		// always gets the same colour. For example, a hash of 400 gives hue 40, and a null name
		// uses hue 0.
		color = Color.HSVToColor(new float[] { ((name == null ? 0 : name.hashCode()) & 0x7fffffff) % 360, 0.5f, 0.7f });
		invalidate();
	}

	/**
	 * Shows the address book picture when asked for and not while the list scrolls, else the
	 * initials
	 */
	public void setContact(boolean withPhoto, Buddy buddy, boolean scrolling) {
		Bitmap photo = null;
		// No photo is looked up for a negative contact id or while the list scrolls, so those rows
		// show initials.
		if (withPhoto && !scrolling && buddy.getContactId() >= 0) {
			photo = AddressBookImageLoader.getPhoto(String.valueOf(buddy.getContactId()));
		}
		setAvatar(photo, buddy.getDisplayName());
	}

	static String initialsOf(String name) {
		if (name == null || name.trim().length() == 0) {
			return "?";
		}
		StringBuilder builder = new StringBuilder();
		// Takes the first letter of the first two whitespace-separated words, so "ada  lovelace
		// byron" gives "AL" and a single word gives one letter.
		for (String part : name.trim().split("\\s+")) {
			if (builder.length() < 2) {
				builder.append(Character.toUpperCase(part.charAt(0)));
			}
		}
		return builder.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (initials == null) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		paint.setColor(color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 2.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline is lowered by a third of the text size so the letters sit roughly at the
		// circle's vertical centre.
		canvas.drawText(initials, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
