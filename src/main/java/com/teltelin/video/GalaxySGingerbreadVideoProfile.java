/*
 * Replaces the parent's sizes with 320x240 in both modes and changes only camera 1's rotation, to
 * counter-clockwise 90 for NEW_VIDEO and none for OLD_VIDEO; other cameras keep unrotated
 * NEW_VIDEO and clockwise-90 OLD_VIDEO.
 */
package com.teltelin.video;

public final class GalaxySGingerbreadVideoProfile extends SamsungGingerbreadVideoProfile {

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
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.NO_ROTATION : Rotation.CLOCKWISE_90;
    }

}
