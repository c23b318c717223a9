/*
 * Declares producing a Bitmap thumbnail from an image or video Uri.
 */
package com.ixroto.kandy.port.media;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IKandyMediaStore {
	
	Bitmap getImageThumbnail(Uri uri);
	
	Bitmap getVideoThumbnail(Uri uri);
}
