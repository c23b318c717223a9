/*
 * Default profile with a 320x240 frame in both modes whose rotation ignores the camera id:
 * counter-clockwise 90 for NEW_VIDEO, none for OLD_VIDEO.
 */
package com.teltelin.video;

public final class ToshibaAC100VideoProfile extends DefaultVideoProfile {

    @Override
    public final int getHeight(VideoMode videoType) {
        return 240;

    }

    @Override
    public final int getWidth(VideoMode videoType) {
        return 320;
    }

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.COUNTER_CLOCKWISE_90 : Rotation.NO_ROTATION;
    }

}
