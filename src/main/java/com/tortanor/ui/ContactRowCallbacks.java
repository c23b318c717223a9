/*
 * Decisions and events for a ContactRowBinder row: which icon and control to show, plus add clicks
 * and checkbox changes.
 */
package com.tortanor.ui;

import android.graphics.drawable.Drawable;

import com.teltelin.stickers.StickerPackage;

interface ContactRowCallbacks
{
  Drawable getIcon(StickerPackage stickerPackage);

  boolean isCheckable(StickerPackage stickerPackage);

  void onAddClicked(StickerPackage stickerPackage);

  void onCheckedChanged(StickerPackage stickerPackage, boolean checked);

  boolean showsDoneIndicator(StickerPackage stickerPackage);
}
