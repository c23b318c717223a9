package com.ixroto.kandy.utils;

import android.text.format.DateUtils;

/**
 * Date texts shown for calls and messages.
 */
public class KandyDateUtils {

    /**
     * @return the time since the given moment as a text relative to now, e.g. "2 minutes ago"
     */
    public static String getRelativeTimeSpanString(long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS).toString();
    }
}
