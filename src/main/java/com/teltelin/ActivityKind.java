/*
 * Two activity kinds, home screen and sound settings, as enum constants.
 */
package com.teltelin;

public enum ActivityKind {
   HOME_SCREEN_ACTIVITY,
   SOUND_SETTINGS_ACTIVITY;


}
