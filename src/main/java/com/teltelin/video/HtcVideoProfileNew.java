/*
 * Keeps the parent's custom orientation of 90 but rotates camera 1 by 180 in NEW_VIDEO and
 * counter-clockwise 90 in OLD_VIDEO.
 */
package com.teltelin.video;

public final class HtcVideoProfileNew extends HtcVideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.FULL_180
                        : Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }

}
