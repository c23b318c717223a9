/*
 * Loads a contact's picture into one or two image views. loadContactImage picks the source: a
 * wallpaper from WallpaperImageCache or the address-book cache for BuddyInfo contacts,
 * LargeImageTask when a Buddy already has a native contact ID, or ContactIdTask to resolve that ID
 * first. Results come back through applyImage and showBitmap. These can copy the bitmap into the
 * secondary view and, when blurring is enabled, stack-blur it on a worker thread before posting it
 * to the primary view. The tasks read the contact, view and contactCache fields directly.
 */
package com.tortanor.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.Contact2;
import com.teltelin.Dimensions;
import com.teltelin.TeltelinApplication;
import com.teltelin.chat.wallpaper.WallpaperImageCache;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.addressbook.AddressBookImageLoader;
import com.teltelin.logging.Logger;

import java.lang.reflect.Array;

public class ContactImageLoader
{
  protected final Contact2 contact;
  protected final ImageView primaryImage;
  protected final ImageView secondaryImage;
  /**
   * Used here for BuddyInfo contacts, and by both tasks as the fallback loader for the secondary
   * view.
   */
  AddressBookImageLoader contactCache;

  public ContactImageLoader(Contact2 contact, ImageView primaryImage, ImageView secondaryImage)
  {
    TeltelinApplication.getInstance().getAppContext();
    this.contactCache = new AddressBookImageLoader();
    this.contact = contact;
    this.primaryImage = primaryImage;
    this.secondaryImage = secondaryImage;
  }

  public final void loadContactImage()
  {
    // Only BuddyInfo is tested; any other contact is cast to Buddy, so a contact of another type
    // throws ClassCastException.
    if ((this.contact instanceof BuddyInfo))
    {
      if (((BuddyInfo)this.contact).getWallpaperKey() != null)
      {
        String wallpaperKey = ((BuddyInfo)this.contact).getWallpaperKey();
        WallpaperImageCache.getInstance().getCache().get(wallpaperKey, new ImageLoader.ImageListener()
        {
          public final void onErrorResponse(VolleyError error)
          {
            Logger.debug("ContactImageLoader.setContactImage().new ImageListener() {...}:onErrorResponse failed to load image ");
          }

          public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
          {
            // The bitmap can be null, for example on an immediate response before the image is
            // cached; applyImage then shows nothing.
            applyImage(container.getBitmap());
          }
        });
      }
      else
      {
        // The third argument is null, so this load gets no secondary view.
        this.contactCache.load(this.contact.getPhone(), this.primaryImage, null);
      }
    }
    else if (((Buddy)this.contact).getContactId() != -1L)
    {
      // The native ID is already known, so resolution is skipped and the large image is loaded
      // straight away.
      new LargeImageTask(this).execute(new Long[] { Long.valueOf(((Buddy)this.contact).getContactId()) });
    }
    else
    {
      // ContactIdTask resolves the ID and then starts LargeImageTask itself.
      new ContactIdTask(this).execute(new Void[0]);
    }
  }

  /**
   * Returns false for a null bitmap so callers can fall back to the address-book cache; the result
   * of showBitmap is ignored.
   */
  protected boolean applyImage(Bitmap bitmap)
  {
    if (bitmap != null)
      showBitmap(bitmap);
    return bitmap != null;
  }

  /**
   * This flag also decides whether LargeImageTask falls back to the smaller contact image.
   */
  protected boolean shouldBlurBackground()
  {
    return FeatureFlags.isEnabled("contacts_blurCallBackgroundImage");
  }

  /**
   * Returns true on every path. When blurring is on, the primary view is updated later on the
   * calling thread rather than before this method returns.
   */
  protected boolean showBitmap(final Bitmap bitmap)
  {
    // With this flag on, the secondary view gets the unblurred bitmap and is made visible.
    if ((this.secondaryImage != null) && FeatureFlags.isEnabled("contacts_useBothContactImages"))
    {
      this.secondaryImage.setImageBitmap(bitmap);
      this.secondaryImage.setVisibility(View.VISIBLE);
    }
    if (shouldBlurBackground())
    {
      // The Handler is created on the calling thread so the result is posted back to that thread's
      // looper; calling from a thread without a looper throws.
      final Handler handler = new Handler();
      new Thread()
      {
        public final void run()
        {
          int radius = TeltelinApplication.getInstance().getAppContext().getResources().getDimensionPixelSize(Dimensions.blur_radius);
          Bitmap blurred = bitmap;
          // setPixels needs a mutable bitmap, and working on a copy leaves an immutable input
          // untouched.
          if (!blurred.isMutable())
            blurred = blurred.copy(blurred.getConfig(), true);
          // A non-positive radius gives a null result, and the posted step then shows the original
          // bitmap.
          if (radius <= 0)
          {
            blurred = null;
          }
          else
          {
            // Stack blur: a horizontal pass into per-channel buffers, then a vertical pass back into the pixels
            int width = blurred.getWidth();
            int height = blurred.getHeight();
            int[] pixels = new int[width * height];
            blurred.getPixels(pixels, 0, width, 0, 0, width, height);
            int widthMax = width - 1;
            int heightMax = height - 1;
            int pixelCount = width * height;
            // div is the window width. For example, radius 3 gives div 7 and weights
            // 1,2,3,4,3,2,1, which sum to 16, the same as halfDiv squared (4 * 4).
            int div = radius + radius + 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            int[] edgeOffsets = new int[Math.max(width, height)];
            int halfDiv = div + 1 >> 1;
            int divSum = halfDiv * halfDiv;
            // A lookup table replaces division: divided[s] = s / divSum, covering every weighted
            // 8-bit sum, since the largest is 255 * divSum.
            int[] divided = new int[divSum * 256];
            for (int i = 0; i < divSum * 256; i++)
              divided[i] = i / divSum;
            // A circular buffer of div RGB entries holding the current window.
            int[][] stack = (int[][])Array.newInstance(Integer.TYPE, new int[] { div, 3 });
            int radiusPlusOne = radius + 1;
            int rowStart = 0;
            int index = 0;
            for (int y = 0; y < height; y++)
            {
              int redIn = 0;
              int greenIn = 0;
              int blueIn = 0;
              int redOut = 0;
              int greenOut = 0;
              int blueOut = 0;
              int redSum = 0;
              int greenSum = 0;
              int blueSum = 0;
              // Primes the window for this row. Positions left of the edge repeat the first pixel
              // and positions right of it are clamped to the last one. The centre and left half go
              // into the out sums and the right half into the in sums.
              for (int offset = -radius; offset <= radius; offset++)
              {
                int pixel = pixels[Math.min(widthMax, Math.max(offset, 0)) + index];
                int[] entry = stack[offset + radius];
                entry[0] = ((pixel & 0xFF0000) >> 16);
                entry[1] = ((pixel & 0xFF00) >> 8);
                entry[2] = (pixel & 0xFF);
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                if (offset > 0)
                {
                  redIn += entry[0];
                  greenIn += entry[1];
                  blueIn += entry[2];
                }
                else
                {
                  redOut += entry[0];
                  greenOut += entry[1];
                  blueOut += entry[2];
                }
              }
              int stackPointer = radius;
              for (int x = 0; x < width; x++)
              {
                // Writes the current average, then slides the window. It removes the outgoing half
                // and overwrites the oldest entry with the next pixel to the right, clamped to the
                // last column. That pixel is added to the incoming half, and the new centre entry
                // moves from in to out.
                reds[index] = divided[redSum];
                greens[index] = divided[greenSum];
                blues[index] = divided[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[((stackPointer - radius + div) % div)];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (y == 0)
                  edgeOffsets[x] = Math.min(x + radius + 1, widthMax);
                int pixel = pixels[(edgeOffsets[x] + rowStart)];
                entry[0] = ((pixel & 0xFF0000) >> 16);
                entry[1] = ((pixel & 0xFF00) >> 8);
                entry[2] = (pixel & 0xFF);
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer % div];
                redOut += next[0];
                greenOut += next[1];
                blueOut += next[2];
                redIn -= next[0];
                greenIn -= next[1];
                blueIn -= next[2];
                index++;
              }
              rowStart += width;
            }
            // The vertical pass reads the horizontally blurred channels column by column and
            // writes the final colours back into pixels.
            for (int x = 0; x < width; x++)
            {
              int redIn = 0;
              int greenIn = 0;
              int blueIn = 0;
              int redOut = 0;
              int greenOut = 0;
              int blueOut = 0;
              int redSum = 0;
              int greenSum = 0;
              int blueSum = 0;
              int rowOffset = -radius * width;
              for (int offset = -radius; offset <= radius; offset++)
              {
                // rowOffset is negative above the top row, so max(0, ...) repeats the first row.
                // It stops advancing once offset reaches heightMax.
                int source = Math.max(0, rowOffset) + x;
                int[] entry = stack[(offset + radius)];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[source] * weight;
                greenSum += greens[source] * weight;
                blueSum += blues[source] * weight;
                if (offset > 0)
                {
                  redIn += entry[0];
                  greenIn += entry[1];
                  blueIn += entry[2];
                }
                else
                {
                  redOut += entry[0];
                  greenOut += entry[1];
                  blueOut += entry[2];
                }
                if (offset < heightMax)
                  rowOffset += width;
              }
              int stackPointer = radius;
              int target = x;
              for (int y = 0; y < height; y++)
              {
                // keep the alpha channel, replace the colour channels
                pixels[target] = (0xFF000000 & pixels[target] | divided[redSum] << 16 | divided[greenSum] << 8 | divided[blueSum]);
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;
                int[] entry = stack[((stackPointer - radius + div) % div)];
                redOut -= entry[0];
                greenOut -= entry[1];
                blueOut -= entry[2];
                if (x == 0)
                  edgeOffsets[y] = (Math.min(y + radiusPlusOne, heightMax) * width);
                int source = edgeOffsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                redIn += entry[0];
                greenIn += entry[1];
                blueIn += entry[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer];
                redOut += next[0];
                greenOut += next[1];
                blueOut += next[2];
                redIn -= next[0];
                greenIn -= next[1];
                blueIn -= next[2];
                target += width;
              }
            }
            blurred.setPixels(pixels, 0, width, 0, 0, width, height);
          }
          final Bitmap result = blurred;
          handler.post(new Runnable()
          {
            public final void run()
            {
              Logger.debug("ContactImageLoader:setBlurImage isBlured=" + (result != null));
              // Runs on the Handler's thread and shows the unblurred bitmap if blurring produced
              // no result.
              ContactImageLoader.this.primaryImage.setImageBitmap(result != null ? result : bitmap);
            }
          });
        }
      }
      .start();
    }
    else
    {
      // Without blurring the primary view is set synchronously, so primaryImage must be non-null
      // here.
      this.primaryImage.setImageBitmap(bitmap);
    }
    return true;
  }
}
