/*
 * Parses the user's own long profile: a 2-byte little-endian version, then, if bytes remain, an
 * image type byte and the encoded image decoded by BitmapFactory.
 */
package com.teltelin.comm.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltelin.ImageType;
import com.teltelin.logging.Logger;

/*
 * The Class LongSelfProfileMessage.
 */
public final class LongSelfProfileMessage extends Message2 {

    /** The image. */
    private Bitmap image;

    /** The image type. */
    private ImageType imageType;

    /** The version. */
    private int version;

    public LongSelfProfileMessage(byte[] buffer) {

	int index = 0;
	this.version = Message2.parseInt(buffer, 0, 2);
	index += 2;
	
	// A 2-byte buffer holds only the version and leaves imageType and image null.
	if( index < buffer.length ) {

	    byte imageType = buffer[index];
	    index += 1;

	    this.imageType = ImageType.fromCode( imageType );
	    // All bytes after the type byte form the image; data that cannot be decoded yields a null
	    // Bitmap.
	    this.image =
		    BitmapFactory.decodeByteArray( buffer, index, buffer.length
			    - index );
	} 
	
	Logger.instance.debug("LongSelfProfileMessage(V=" + this.version + ")");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageType getType() {
		return MessageType.LONG_SELF_PROFILE;
    }

    public int getVersion() {
        return version;
    }

    public Bitmap getImage() {
        return image;
    }
}
