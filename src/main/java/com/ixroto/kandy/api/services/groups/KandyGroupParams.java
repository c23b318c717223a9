package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.chat.model.messages.KandyImageMessageData;

/**
 * This class represents set of parameters of {@link KandyGroup} to be updated.
 * Used for create or update group.
 * 
 */
public class KandyGroupParams {

	private static final String TAG = KandyGroupParams.class.getSimpleName();

	/**
	 * Marker for setGroupImageUri. It is compared with equals, so any Uri equal to it also
	 * requests removal of the image.
	 */
	public static final Uri REMOVE_IMAGE = Uri.parse("");

	/** The image of group. */
	private IKandyImageItem mGroupImage;

	private Uri mGroupImageUri;

	/** The name of group. */
	private String mGroupName;

	/**
	 * Creates new instance of this class.
	 */
	public KandyGroupParams() {
		// Do nothing
	}

	/**
	 * Gets the image of group that will be set.
	 * 
	 * @return the group image
	 */
	public IKandyImageItem getGroupImage() {
		return mGroupImage;
	}

	/**
	 * Gets the name of group that will be set.
	 * 
	 * @return the group name
	 */
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Gets the image uri.
	 * 
	 * @return the image uri
	 */
	public Uri getImageUri() {
		return mGroupImageUri;
	}

	/**
	 * Sets the image of the group to be updated with. Should be set as null to
	 * delete image from the group.
	 * 
	 * @param groupImage
	 *            image instance to be set, may be null
	 */
	public void setGroupImage(IKandyImageItem groupImage) {
		// Leaves mGroupImageUri unchanged, so getImageUri can still return an older uri after this
		// call.
		mGroupImage = groupImage;
	}

	/**
	 * Sets the image of group by file uri. In order to clean the image use the
	 * {@link #REMOVE_IMAGE}.
	 *
	 * @param newImageUri
	 *            the new image uri
	 * @throws KandyIllegalArgumentException
	 *             the kandy illegal argument exception
	 */
	public void setGroupImageUri(Uri newImageUri) throws KandyIllegalArgumentException {
		// The uri is stored before the image is built. If building fails, this field holds the new
		// uri while mGroupImage keeps the previous image.
		mGroupImageUri = newImageUri;

		if (REMOVE_IMAGE.equals(mGroupImageUri)) {
			// Removal is sent as an image with no server UUID and with height, width and
			// orientation all set to -1.
			mGroupImage = new KandyImageMessageData();
			mGroupImage.setServerUUID(null);
			((KandyImageMessageData) mGroupImage).setHeight(-1L);
			((KandyImageMessageData) mGroupImage).setWidth(-1L);
			((KandyImageMessageData) mGroupImage).setOrientation(-1);
		} else {
			// Replaces any image that was set earlier through setGroupImage.
			mGroupImage = KandyMessageBuilder.createImage("", mGroupImageUri);
		}

	}

	/**
	 * Sets the name of group to be updated with.
	 * 
	 * @param groupName
	 *            {@link String} representing name to be set
	 */
	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}
}
