/*
 * Parent's custom orientation of 90 with per-camera rotation: camera 1 gets 180 in NEW_VIDEO and
 * counter-clockwise 90 in OLD_VIDEO, others none and clockwise 90.
 */
package com.teltelin.video;

public final class IncredibleSGingerbreadVideoProfile extends HtcVideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.FULL_180
                        : Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }
}
