/*
 * Base view holder whose label text view CallHolder and ContactHolder inherit.
 */
package com.teltelin;

import android.widget.TextView;

public class ItemHolder {
    public TextView label;
}
