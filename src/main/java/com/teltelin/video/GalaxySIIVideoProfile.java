/*
 * Keeps the parent's camera rotations but reports a 320x240 frame for both video modes.
 */
package com.teltelin.video;

public final class GalaxySIIVideoProfile extends SamsungGingerbreadVideoProfile {

    @Override
    public final int getHeight(VideoMode videoType) {
        return 240;
    }

    @Override
    public final int getWidth(VideoMode videoType) {
        return 320;
    }

}
