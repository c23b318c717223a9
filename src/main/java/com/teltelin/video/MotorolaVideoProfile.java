/*
 * Same as its parent except camera 1 in NEW_VIDEO, which is turned 180 instead of left unrotated;
 * sizes stay 240x160 and 320x240.
 */
package com.teltelin.video;

public final class MotorolaVideoProfile extends GingerbreadVideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.FULL_180
                        : Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }

}
