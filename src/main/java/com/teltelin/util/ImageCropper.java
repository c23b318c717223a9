package com.teltelin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltelin.logging.Logger;

/**
 * Picks a picture for a profile or group: from the camera or the gallery, then optionally through
 * the system's crop screen. Results come back to the activity's onActivityResult with the request
 * codes given (CROP_REQUEST for the crop).
 */
public final class ImageCropper {
	public static final int CROP_REQUEST = 3;
	private static final int CROP_SIZE = 320;

	private ImageCropper() {
	}

	/** The camera, saving the photo to output. */
	public static void launchImageSource(Activity activity, int requestCode, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		start(activity, intent, requestCode);
	}

	/** The gallery; the picked image's uri comes back as the result's data. */
	public static void launchImageSource(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		start(activity, intent, requestCode);
	}

	/** The crop screen over the image, writing the square crop back to the same uri. */
	public static void startCrop(Activity activity, Uri image) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(image, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, image);
		start(activity, intent, CROP_REQUEST);
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Logger.warn("ImageCropper: no activity for " + intent.getAction());
		}
	}
}
