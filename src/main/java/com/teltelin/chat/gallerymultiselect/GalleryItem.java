package com.teltelin.chat.gallerymultiselect;

import android.net.Uri;

import com.teltelin.callhistory.CallDateComparator;

import java.io.Serializable;

/**
 * A picture or video of the device gallery, as the multi-select hands it back
 */
public final class GalleryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public final long id;
	public final String uri;
	public final String path;
	public final boolean video;
	public final long timestamp;

	public GalleryItem(long id, String uri, String path, boolean video, long timestamp) {
		this.id = id;
		this.uri = uri;
		this.path = path;
		this.video = video;
		this.timestamp = timestamp;
	}

	/** The item as chat media */
	public CallDateComparator toMedia() {
		CallDateComparator media = new CallDateComparator();
		media.contentUri = Uri.parse(uri);
		media.path = path;
		media.position = (int) id;
		media.title = video ? "video" : "image";
		media.timestamp = timestamp;
		return media;
	}
}
