/*
 * Maps between MIME types, file extensions and chat media item types. Extension lookups go through
 * Android's MimeTypeMap singleton. Classification into KandyMessageMediaItemType uses plain string
 * prefix and substring tests. The helpers are independent statics with no shared state.
 */
package com.ixroto.kandy.core.services.chat.model;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

public class KandyChatMimeUtils {

  public static final String VCARD_EXTENSION = "vcf";

  public static final String THUMBNAIL_EXTENSION = "jpg";

  public static final String MIME_TYPE_VCF = "text/x-vcard";


  public static final String MIME_TYPE_LOCATION = "location/utm";

  private static final String MIME_TYPE_VCF_CONTAIN = "vcard";
  public static final String MIME_TYPE_TEXT_PALIN = "text/plain";

  private static final String MIME_TYPE_IMAGE_PREFIX = "image";

  private static final String MIME_TYPE_AUDIO_PREFIX = "audio";

  private static final String MIME_TYPE_VIDEO_PREFIX = "video";

  private static final String MIME_TYPE_LOCATION_PREFIX = "location";

  private static final String MIME_TYPE_APPLICATION_PREFIX = "application";

  public static final String getExtensionFromMimeType(String mime) {

    // Returns null when Android knows no extension for the given type.
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
  }

  /**
   * The tests run in order and the first match wins. For example, "location/utm" gives LOCATION,
   * "image/png" gives IMAGE and "application/pdf" gives FILE. "text/x-vcard" passes the text/plain
   * test without matching and reaches the "vcard" substring test, which gives CONTACT. A vCard
   * type under the application prefix matches FILE first, because that test runs earlier. Null
   * gives UNKNOWN.
   */
  public static final KandyMessageMediaItemType getMessageDataTypeFromMIME(String mime) {
    if (mime == null) {
      return KandyMessageMediaItemType.UNKNOWN;
    } else {
      if (mime.startsWith(MIME_TYPE_LOCATION_PREFIX)) {
        return KandyMessageMediaItemType.LOCATION;
      } else if (mime.startsWith(MIME_TYPE_IMAGE_PREFIX)) {
        return KandyMessageMediaItemType.IMAGE;
      } else if (mime.startsWith(MIME_TYPE_VIDEO_PREFIX)) {
        return KandyMessageMediaItemType.VIDEO;
      } else if (mime.startsWith(MIME_TYPE_AUDIO_PREFIX)) {
        return KandyMessageMediaItemType.AUDIO;
      } else if (mime.startsWith(MIME_TYPE_TEXT_PALIN)) {
        return KandyMessageMediaItemType.TEXT;
      } else if (mime.startsWith(MIME_TYPE_APPLICATION_PREFIX)) {
        return KandyMessageMediaItemType.FILE;
      } else if (mime.contains(MIME_TYPE_VCF_CONTAIN)) {
        return KandyMessageMediaItemType.CONTACT;
      } else {
        return KandyMessageMediaItemType.UNKNOWN;
      }
    }
  }

  public static final String getMimeTypeFromUri(Uri uri) {
    String mType = null;
    String url = uri.toString();
    // Returns null when the URI has no extension MimeTypeMap recognizes, so callers must handle a
    // null type.
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return mType;
  }

}
