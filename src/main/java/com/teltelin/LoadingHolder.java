/*
 * Holds a loading indicator's image, progress wheel and animation inside one layout. setVisibility
 * toggles only that layout, so layout must be assigned first.
 */
package com.teltelin;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltelin.ui.widget.ProgressWheel;

public final class LoadingHolder {
    public ImageView image;
    public ProgressWheel progress;
    public RelativeLayout layout;
    public AnimationDrawable animation;

    public final void setVisibility(int visibility) {
        this.layout.setVisibility(visibility);
    }
}
