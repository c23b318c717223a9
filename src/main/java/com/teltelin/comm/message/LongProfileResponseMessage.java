/*
 * Parses a long profile response from a payload array: a 2-byte little-endian version, the user's
 * id, a one-byte-length name decoded by ByteDecoder, and optionally an image type byte followed by
 * encoded image data decoded into a Bitmap.
 */
package com.teltelin.comm.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltelin.ImageType;
import com.teltelin.UserId;
import com.teltelin.util.ByteDecoder;

/*
 * The Class LongProfileResponseMessage.
 */
public final class LongProfileResponseMessage extends Message2 {

    /*
     * The image.
     */
    private Bitmap image;

    /*
     * The image type.
     */
    private ImageType imageType;

    /*
     * The user id.
     */
    private UserId userId;

    /*
     * The version.
     */
    private int version;

    /*
     * The name.
     */
    private String name;

    /**
     * Instantiates a new long profile response message.
     * 
     * @param buffer
     *            the buffer
     */
    public LongProfileResponseMessage(byte[] buffer) {

	int index = 0;
	this.version = Message2.parseInt(buffer, index, 2);
	index += 2;

	// contact id
	this.userId = new UserId(buffer, index);
	// The index then steps over the byte at offset 2, so the id length is read at offset 3.
	index++;

	int contactIdLength = Message2.parseInt(buffer, index, 1);
	// skip the length byte and the contact id
	index += 1 + contactIdLength;
	// The name length is one byte, so a name spans at most 255 bytes.
	int nameStringMsgSize = Message2.parseInt(buffer, index, 1);
	index += 1;

	StringBuilder allNameBuilder = ByteDecoder.decode(
		buffer, index, nameStringMsgSize);
	this.name = allNameBuilder.toString();

	index += nameStringMsgSize;
	// Image data is optional: if the name ends the buffer, imageType and image stay null and
	// toString reports no Image.
	if (index < buffer.length) {
	    byte imageType = buffer[index];
	    index += 1;

	    this.imageType = ImageType.fromCode(imageType);
	    // BitmapFactory returns null for undecodable bytes, so image can be null even when an
	    // image type was read.
	    this.image = BitmapFactory.decodeByteArray(buffer, index, buffer.length
		    - index);

	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
	return super.toString() + " "
		+ this.userId.toString() + ") Ver=" + this.version
		+ (this.imageType == null ? " no Image" : this.imageType.toString());
    }

    @Override
    public MessageType getType() {
	return MessageType.LONG_PROFILE_RESPONSE;
    }

    public UserId getUserId() {
	return this.userId;
    }

    public int getVersion() {
	return this.version;
    }

    public String getName() {
	return this.name;
    }

    public Bitmap getImage() {
	return this.image;
    }
}
