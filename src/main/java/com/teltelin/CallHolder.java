/*
 * Holds the views of one call entry, adding avatar, icons, status text, chronometer, controls and
 * seek bar to the inherited label. No constructor fills them, so each field starts null until
 * assigned.
 */
package com.teltelin;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltelin.ui.AvatarView;

public final class CallHolder extends ItemHolder {
    public AvatarView avatar;
    public ImageView icon;
    public ImageView callTypeIcon;
    public TextView statusText;
    public Chronometer chronometer;
    public LinearLayout controls;
    public View container;
    public SeekBar seekBar;
}
