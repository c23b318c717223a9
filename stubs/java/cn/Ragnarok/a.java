/*
 * Stand-in for the image filter library the app uses under the obfuscated name cn.Ragnarok.a
 * (outside code, not served by a registry). a(bitmap, style) returns a filtered copy:
 * 1 grey, 2 sepia, 3 negative, 4 high contrast; any other style gives an unchanged copy.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class a {
	private a() {
	}

	public static Bitmap a(Bitmap source, int style) {
		ColorMatrix matrix = new ColorMatrix();
		switch (style) {
		case 1:
			matrix.setSaturation(0f);
			break;
		case 2:
			matrix.setSaturation(0f);
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(1f, 0.85f, 0.65f, 1f);
			matrix.postConcat(tint);
			break;
		case 3:
			matrix.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
			break;
		case 4:
			float c = 1.6f, t = (1f - c) * 128f;
			matrix.set(new float[] { c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0 });
			break;
		default:
			break;
		}
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(source, 0, 0, paint);
		return out;
	}
}
