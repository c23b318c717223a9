package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.port.files.KandyFileSystem;

import java.io.File;

/**
 * Chat service settings for auto-download: target folder, size limit, required connection type and
 * thumbnail size. Each field starts at its default and is changed only through its setter.
 */
public class KandyChatSettings {

    public static final int MESSAGE_TEXT_MAX_SIZE = 1;

    /**
     * Upper bound enforced by setMediaMaxSize, and also the default for mediaMaxSize.
     */
    public static final int MESSAGE_MEDIA_MAX_SIZE = 20;

    public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;
    /**
     * Relative folder name "Kandy/media", resolved by KandyFileSystem.getDir.
     */
    private static final String MESSAGE_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";

    /**
     * Runs while the object is being constructed, so KandyFileSystem.getInstance() must already be
     * usable when a KandyChatSettings is created.
     */
    private File downloadMediaPath = getDefaultDownloadMediaPath();

    private int mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;

    /**
     * By default media is auto-downloaded only when the connection type is WIFI.
     */
    private ConnectionType autoDownloadMediaConnectionType = ConnectionType.WIFI;

    private KandyThumbnailSize autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;

    private File getDefaultDownloadMediaPath() {
        return KandyFileSystem.getInstance().getDir(MESSAGE_MEDIA_FOLDER);
    }

    /**
     * Return current path for downloads.
     *
     * @return Path to directory for downlad for autodownloading
     */
    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * Set folder for downloads of media messages
     *
     * @param mediaPath path to folder for downloads
     */
    public void setDownloadMediaPath(File mediaPath) {
        // Only an existing regular file is rejected. A directory that does not exist yet passes,
        // since isFile() is false for it. A null argument throws NullPointerException.
        if (mediaPath.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }

        this.downloadMediaPath = mediaPath;
    }

    /**
     * Return size of downloads, which would be automatically downloaded.
     *
     * @return size of a media which would be downloaded
     */
    public int getMediaMaxSize() {
        return mediaMaxSize;
    }

    /**
     * Set size of downloads, which would be automatically downloaded.
     *
     * @param mediaMaxSize size of a media which would be downloaded
     */
    public void setMediaMaxSize(int mediaMaxSize) throws KandyIllegalArgumentException {
        // Accepted range is 0 to MESSAGE_MEDIA_MAX_SIZE inclusive, so 0 and 20 pass while -1 and
        // 21 throw.
        if(mediaMaxSize < 0 || mediaMaxSize > MESSAGE_MEDIA_MAX_SIZE) {
            throw new KandyIllegalArgumentException("Media max size exceeded");
        }

        this.mediaMaxSize = mediaMaxSize;
    }

    /**
     * Return defined connection type as condition for automatically downloading of messages data.
     *
     * @return connection type for checking
     */
    public ConnectionType getAudoDownloadMediaConnectionType() {
        return autoDownloadMediaConnectionType;
    }

    /**
     * Set connection type as condition when chat service should automatically download media data.
     *
     * @param autoDownloadMediaConnectionType connection type for comparing
     */
    public void setAutoDownloadMediaConnectionType(ConnectionType autoDownloadMediaConnectionType) {
        this.autoDownloadMediaConnectionType = autoDownloadMediaConnectionType;
    }

    /**
     * Return what size of thumbnail rules to automatically download.
     *
     * @return KandyThumbnailSize size of thumbnail to download
     */
    public KandyThumbnailSize getAutoDownloadThumbnailSize() {
        return autoDownloadThumbnailSize;
    }

    /**
     * Rules what size of thumbnail to download.
     *
     * @param autoDownloadThumbnailSize size of thumbnail to download
     */
    public void setAutoDownloadThumbnailSize(KandyThumbnailSize autoDownloadThumbnailSize) {
        this.autoDownloadThumbnailSize = autoDownloadThumbnailSize;
    }
}
