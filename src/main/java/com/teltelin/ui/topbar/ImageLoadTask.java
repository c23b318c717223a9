/*
 * Loads an image from a content Uri off the UI thread into an ImageView. doInBackground passes the
 * Uri through loadBitmap to decodeBitmap. That method reads the image size and finds its rotation
 * from the provider's orientation column, or from EXIF via readOrientation when there is no
 * cursor. It then decodes the image, downsampled past 720 pixels, and rotates it upright, and
 * onPostExecute shows it center-cropped.
 */
package com.teltelin.ui.topbar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageLoadTask extends AsyncTask {
	private final Context context;
	private final ImageView imageView;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		// Only the first execute argument is read, and it must be a Uri.
		return loadBitmap(new Uri[] { (Uri) paramArrayOfObject[0] });
	}

	@Override
	protected final void onPostExecute(Object bitmapObject) {
		// This is null when decoding hit an I/O error, which leaves the view without an image.
		Bitmap bitmap = (Bitmap) bitmapObject;
		super.onPostExecute(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
	}

	public ImageLoadTask(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	private Bitmap loadBitmap(Uri[] arrayOfUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		Uri uri = arrayOfUri[0];
		try {
			// File-not-found and other I/O errors are logged and give null; other exceptions are
			// not caught here.
			Bitmap localBitmap = this.decodeBitmap(this.context, uri);
			return  localBitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap decodeBitmap(Context paramActivity, Uri paramUri)
			throws FileNotFoundException, IOException {
		InputStream localInputStream = paramActivity.getContentResolver()
				.openInputStream(paramUri);
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight, so the spent stream is closed and a second
		// one is opened for the real decode.
		localOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(localInputStream, null, localOptions);
		localInputStream.close();
		String[] localObject = { "orientation" };
		Cursor localCursor = paramActivity.getContentResolver().query(
				paramUri, localObject, null, null, null);
		// The value is in degrees; it stays -1 when the cursor has other than exactly one row, and
		// -1 applies no rotation.
		int orientation = -1;
		if (localCursor != null) {
			if (localCursor.getCount() != 1) {
				orientation = -1;
				localCursor.close();
			} else {
				localCursor.moveToFirst();
				orientation = localCursor.getInt(0);
				localCursor.close();
			}
		} else {
			orientation = readOrientation(paramActivity, paramUri,
					paramUri.getPath());
		}
		int finalWidth, finalRealHeight;
		// At 90 or 270 degrees the stored width and height swap to give the upright size.
		if ((orientation == 90) || (orientation == 270)) {
			finalWidth = localOptions.outHeight;

			finalRealHeight = localOptions.outWidth;
		} else {
			finalWidth = localOptions.outWidth;
			finalRealHeight = localOptions.outHeight;
		}
		InputStream localInputStream2 = paramActivity.getContentResolver()
				.openInputStream(paramUri);
		Bitmap localBitmap1;
		// Downsample images larger than 720 pixels on either side
		if ((finalWidth > 720.0F) || (finalRealHeight > 720.0F)) {
			// Example: 3000x2000 gives max(4.17, 2.78), truncated to inSampleSize 4, which decodes
			// to about 750x500.
			float f = Math.max(finalWidth / 720.0F, finalRealHeight / 720.0F);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = ((int) f);
			localBitmap1 = BitmapFactory.decodeStream(localInputStream2, null,
					options);
		} else {
			localBitmap1 = BitmapFactory.decodeStream(localInputStream2);
		}
		localInputStream2.close();
		// Only positive angles rotate, producing a new filtered bitmap; 0 and -1 return the
		// decoded bitmap as is.
		if (orientation > 0) {
			Matrix localMatrix = new Matrix();
			localMatrix.postRotate(orientation);
			Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, 0, 0,
					localBitmap1.getWidth(), localBitmap1.getHeight(),
					localMatrix, true);
			return localBitmap2;
		}
		return localBitmap1;
	}

	private static int readOrientation(Context activity, Uri context, String paramString) {
		int orientation = 0;
		try {
			activity.getContentResolver().notifyChange(context, null);
			ExifInterface exif = new ExifInterface(new File(paramString)
					.getAbsolutePath());
			int orientationAttribute = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
			// EXIF codes 3, 6 and 8 give 180, 90 and 270; any other code, a missing tag (read as
			// 1) or a read error gives 0.
			switch (orientationAttribute) {
			case 3:
				orientation = 180;
				break;
			case 6:
				orientation = 90;
				break;
			case 8:
				orientation = 270;
			}

			return orientation;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return orientation;
	}
}
