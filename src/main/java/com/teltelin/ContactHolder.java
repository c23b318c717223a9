/*
 * Holds the views of one contact entry on top of the inherited label. All fields are public and
 * none is set here, so each stays null until the code building the entry assigns it.
 */
package com.teltelin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.ui.AvatarView;

public final class ContactHolder extends ItemHolder {
    public AvatarView avatar;
    public View root;
    public ImageView icon;
    public View actions;
    public TextView time;
    public TextView status;
    public TextView count;
    public ImageView typeIcon;
    public TextView secondary;
    public TextView detail;
    public TextView name;
    public View extra;
    public TextView number;
    public TextView subtitle;
    public TextView label2;
    public View badge;
    public ImageView statusIcon;
    public ImageView arrow;
    public View divider;
    public TextView footer;
}
