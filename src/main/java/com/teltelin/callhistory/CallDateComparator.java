/*
 * Orders call-history items by their timestamp, oldest first, and also carries per-item data:
 * content URI, path, title, size, list position and a selection flag.
 */
package com.teltelin.callhistory;

import android.net.Uri;

import java.util.Comparator;

public final class CallDateComparator implements Comparator {

    public Uri contentUri;
    public String path;
    public boolean selected = false;
    public int position;
    public long size;
    public String title;
    public long timestamp;

    /**
     * Returns 1, -1 or 0 by explicit comparison rather than subtraction, so timestamps far apart
     * cannot overflow an int. For example, 5 against 3 gives 1, and equal values give 0.
     */
    public static int compareByTimestamp(final CallDateComparator that, final CallDateComparator other) {
        long timestampThat = that.timestamp;
        long timestampOther = other.timestamp;

        if (timestampThat > timestampOther) {
            return 1;
        }
        if (timestampThat < timestampOther) {
            return -1;
        }

        return 0;
    }

    // implementation of the Comparator interface
    @Override
    public final int compare(Object that, Object o2) {
        // Both arguments are cast, so passing any other type throws ClassCastException.
        return compareByTimestamp((CallDateComparator) that, (CallDateComparator) o2);
    }
}
