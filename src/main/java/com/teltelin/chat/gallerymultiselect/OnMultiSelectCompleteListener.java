package com.teltelin.chat.gallerymultiselect;

import java.util.ArrayList;

/**
 * Gets the items picked in a MultiSelectGalleryFragment
 */
public interface OnMultiSelectCompleteListener {

	void onComplete(ArrayList<GalleryItem> result);
}
