/*
 * Supplies a first and a second bitmap to whatever code holds it.
 */
package com.teltelin;

import android.graphics.Bitmap;

interface BitmapSource {
    public Bitmap getFirstBitmap();

    public Bitmap getSecondBitmap();
}
