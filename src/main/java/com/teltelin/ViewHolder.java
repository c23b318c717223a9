/*
 * Caches a row's label TextView, stored as that row view's tag.
 */
package com.teltelin;

import android.widget.TextView;

final class ViewHolder {

   TextView label;
}
