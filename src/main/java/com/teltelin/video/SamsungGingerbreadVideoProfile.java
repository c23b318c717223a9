/*
 * Reports width 240 in both modes with height 160 for NEW_VIDEO and 240 for OLD_VIDEO, so frames
 * are 240x160 or 240x240. Camera 1 turns 180 in NEW_VIDEO and counter-clockwise 90 in OLD_VIDEO;
 * other cameras follow the parent.
 */
package com.teltelin.video;

public class SamsungGingerbreadVideoProfile extends GingerbreadVideoProfile {
    @Override
    public int getWidth(VideoMode videoType) {
        return 240;
    }

    @Override
    public int getHeight(VideoMode videoType) {
        return videoType == VideoMode.NEW_VIDEO ? 160 : 240;
    }

    @Override
    public Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.FULL_180
                        : Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }
}
