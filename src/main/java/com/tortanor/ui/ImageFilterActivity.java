/*
 * Loads the image behind the "file_uri" intent extra as a downsampled bitmap and hands it to an
 * ImageFilterFragment placed in the filter container. The first decode uses the sample size from
 * BuddyEvents.calculateSampleSize. On OutOfMemoryError it decodes once more at twice that size.
 * decodeFileUri opens a fresh stream for each attempt, which is what makes the retry possible.
 */
package com.tortanor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teltelin.BuddyEvents;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.ui.ImageFilterFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageFilterActivity extends FragmentActivity {


    Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.image_filter_activity);

        // fileUri must be set before calculateSampleSize and decodeFileUri, which both read it.
        fileUri = (Uri)(getIntent()).getParcelableExtra("file_uri");

        // Any Exception from the retry or the fragment setup is logged here. An OutOfMemoryError
        // on the retry is not caught.
        try {
            Bitmap imageBitmap;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of N makes BitmapFactory keep every Nth pixel in each dimension; for
            // example, 2 keeps a quarter of the pixels.
            options.inSampleSize = BuddyEvents.calculateSampleSize(fileUri);

            try {
                imageBitmap = decodeFileUri(options);

            } catch (FileNotFoundException e) {
                Logger.debug("MediaViewActivity : oncreate failed to create image");
                e.printStackTrace();
                // On a missing file the activity keeps its empty layout and no fragment is added.
                return;

            } catch (java.lang.OutOfMemoryError e) {
                Logger.warn("MediaViewActivity: onCreate out of memory - decreasing bitmap size");

                // Doubles the sample size; for example, if calculateSampleSize gives 2 the retry
                // uses 4, so the bitmap holds about a quarter of the first attempt's pixels.
                options.inSampleSize = BuddyEvents.calculateSampleSize(fileUri) * 2;
                imageBitmap = decodeFileUri(options);
            }

            // decodeStream returns null for data it cannot decode, and that null is passed to the
            // fragment as it is.
            ImageFilterFragment filterGrid = new ImageFilterFragment(imageBitmap);

            getSupportFragmentManager().beginTransaction().add(ViewIds.filter_fragment_container, filterGrid).commit();


        } catch (Exception e) {
            Logger.warn("ImageFilterActivity: onCreate failed to set up image filter");
            e.printStackTrace();
        }
    }

    /**
     * Opens a new stream on fileUri through the content resolver for each call and closes it in
     * every case, ignoring close failures. A FileNotFoundException from openInputStream reaches
     * the caller.
     */
    private Bitmap decodeFileUri(BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = TeltelinApplication.getInstance().getAppContext().getContentResolver().openInputStream(fileUri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
