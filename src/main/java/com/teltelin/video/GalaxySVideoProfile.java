/*
 * Default profile with a 320x240 frame in both modes; rotation and orientation are inherited.
 */
package com.teltelin.video;

public final class GalaxySVideoProfile extends DefaultVideoProfile {

    @Override
    public final int getHeight(VideoMode videoType) {
        return 240;
    }

    @Override
    public final int getWidth(VideoMode videoType) {
        return 320;
    }

}
