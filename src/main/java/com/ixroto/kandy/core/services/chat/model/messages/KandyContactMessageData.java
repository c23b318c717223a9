/*
 * Describes a contact attachment that travels as a vCard file. A contact URI is exported to a
 * temporary vCard, while a file URI or a URI without a scheme is normalized by the parent. The
 * constructor forces the vCard MIME type and looks up the contact photo as the thumbnail.
 * normalizeUri keeps the original URI in mContactUri, which getEXTERNAL_CONTENT_URI returns, and
 * handleQuray reads "display_name" from a query into both the display name and the filename. The
 * display name also travels through JSON as "contact_display_name". Contacts are only uploaded:
 * every download and save flag is false.
 */
package com.ixroto.kandy.core.services.chat.model.messages;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.IKandyContactItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.KandyChatMimeUtils;
import com.ixroto.kandy.port.device.KandyDeviceContactsHelper;
import com.ixroto.kandy.port.media.KandyMediaStoreManager;
import com.ixroto.kandy.utils.CursorUtils;
import com.ixroto.kandy.utils.vcard.VCardLogics;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyContactMessageData extends KandyFileMessageData implements IKandyContactItem {

  private static final String TAG = KandyContactMessageData.class.getSimpleName();

  private String mContactDisplayName;


  private Uri mContactUri;

  /**
   * Instantiates a new KandyContactMessageData
   */
  public KandyContactMessageData() {
    super();
  }

  public KandyContactMessageData(String message, Uri localDataUri)
      throws KandyIllegalArgumentException {

    super(message, localDataUri);
    // Assigned after super(...) returns, so it replaces whatever mimeType the parent constructor
    // left.
    mimeType = KandyChatMimeUtils.MIME_TYPE_VCF;
    // If this yields null, getContactImage falls back to reading the image out of the local vCard
    // file.
    localThumbnailUri = getPictureThumbnailFromContact(localDataUri);
  }

  private Uri getPictureThumbnailFromContact(Uri contactUri) {

    return KandyDeviceContactsHelper.queryContactPhoto(contactUri);

  }

  /**
   * Retrieves display name of KandyContactMessageData
   *
   * @return Display name of KandyContactMessageData
   */
  @Override
  public String getContactDisplayName() {
    // Cached on first call. If JSON, the contact query and the setter have all left it unset, the
    // parent's display name is taken and kept.
    if (mContactDisplayName == null) {
      mContactDisplayName = super.getDisplayName();
    }
    return mContactDisplayName;
  }

  /**
   * Retrieves contact image
   *
   * @return The contact image
   */
  @Override
  public Bitmap getContactImage() {
    // Without a local thumbnail the image is extracted from the local vCard file,
    // otherwise it is read from the media store or from the thumbnail file
    Bitmap contactImage = null;

    if (localThumbnailUri == null) {
      contactImage = VCardLogics.getContactImage(localDataUri.getPath());
    } else {
      String thumbnailUriScheme = localThumbnailUri.getScheme();
      // Only the content and file schemes are handled. Any other scheme leaves the image null.
      if (thumbnailUriScheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
        contactImage = KandyMediaStoreManager.getInstance()
            .getImageFromDbByUri(localThumbnailUri);
      } else if (thumbnailUriScheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
        contactImage = BitmapFactory.decodeFile(localThumbnailUri.getPath());
      }
    }
    return contactImage;
  }

  @Override
  protected Uri getEXTERNAL_CONTENT_URI() {
    return mContactUri;
  }

  @Override
  public KandyMessageMediaItemType getMediaItemType() {
    return KandyMessageMediaItemType.CONTACT;
  }

  @Override
  protected String[] getPROJECTION() {
    return null;
  }

  @Override
  protected String getSELECTION() {
    return null;
  }

  @Override
  protected void handleQuray(Cursor cursor) {

    // When several rows match, the last one wins. A missing name falls back to the server UUID.
    // For example, "Ann" with extension "vcf" gives filename "Ann.vcf", while mContactDisplayName
    // stays "Ann".
    if (cursor != null && cursor.getCount() >= 1) {
      cursor.moveToFirst();
      do {
        String display_name =
            CursorUtils.getString(cursor, "display_name");
        if (display_name == null) {
          display_name = serverDataUUID.toString();
        }

        mContactDisplayName = display_name;
        display_name += "." + extension;
        filename = display_name;

      } while (cursor.moveToNext());
    }

  }

  @Override
  public void initFromJson(JSONObject json) {

    super.initFromJson(json);

    // A missing key is only logged, and any display name set earlier stays in place.
    try {
      mContactDisplayName = json.getString("contact_display_name");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
    }


  }

  @Override
  protected Uri normalizeUri() {

    Uri fileNormalizedUri = null;
    // Saved before any conversion, so the original contact URI stays available through
    // getEXTERNAL_CONTENT_URI even after normalization returns a vCard file URI.
    mContactUri = localDataUri;
    String scheme = localDataUri.getScheme();
    if (scheme == null || "file".equalsIgnoreCase(scheme)) {
      // No scheme or a file scheme - use the default normalization
      fileNormalizedUri = super.normalizeUri();
    }
    // Any other scheme points to a contact - export it to a vCard
    else {
      Uri tempContactsVCardUri =
          KandyDeviceContactsHelper.queryContactVcard(localDataUri, this.serverDataUUID.toString());
      fileNormalizedUri = tempContactsVCardUri;
    }

    return fileNormalizedUri;
  }

  /**
   * Sets display name to KandyContactMessageData
   *
   * @param contactDisplayName is the contact display name to set
   */
  public void setContactDisplayName(String contactDisplayName) {
    this.mContactDisplayName = contactDisplayName;
  }

  @Override
  protected void setMimeTypeFromUri() {
    // The extension comes first from MimeTypeMap, and otherwise from the text after the last dot
    // in the whole URI string. For example, ".../card.vcf" gives "vcf". If no type is found for
    // that extension, the vCard type is used. If no extension is found at all, mimeType keeps its
    // current value, or becomes the vCard type if it was null.
    String url = localDataUri.toString();
    extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension == null || TextUtils.isEmpty(extension)) {
      int dotIndex = url.lastIndexOf(".");
      if (dotIndex != -1) {
        extension = url.substring(dotIndex + 1);
      }
    }

    if (extension != null) {
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    if (mimeType == null) {
      mimeType = KandyChatMimeUtils.MIME_TYPE_VCF;
    }
  }

  @Override
  public boolean shouldDownloadData() {
    return false;
  }

  @Override
  public boolean shouldDownloadThumbnail() {
    return false;
  }


  @Override
  public boolean shouldForceDownloadData() {
    return false;
  }

  @Override
  public boolean shouldSaveData() {
    return false;
  }

  @Override
  public boolean shouldSaveThumbnail() {
    return false;
  }

  @Override
  public boolean shouldUploadData() {
    return true;
  }

  @Override
  public JSONObject toJson() {
    // Adds the display name to the parent's JSON under the same key that initFromJson reads, so a
    // JSON round trip keeps it.
    JSONObject json = super.toJson();

    if (mContactDisplayName != null) {
      try {
        json.put("contact_display_name", mContactDisplayName);
      } catch (JSONException e) {
        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
      }
    }

    return json;
  }


}
