package com.ixroto.kandy.api.services.chats;

import java.util.Locale;

/**
 * Defines the supported file thumbnail sizes.
 *
 */

public enum KandyThumbnailSize
{

    /**
     * The small file thumbnail size.
     */
    SMALL,

    /**
     * The medium file thumbnail size.
     */
    MEDIUM,

    /**
     * The large file thumbnail size.
     */
    LARGE,
    ;

    /**
     * Thumbnail naming based on size value.
     */
    @Override
    public String toString() {
        // Locale.US keeps the lowercase fixed, for example MEDIUM becomes "medium" whatever the
        // device locale.
        return this.name().toLowerCase(Locale.US);
    }
}
