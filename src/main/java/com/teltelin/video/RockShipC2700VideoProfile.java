/*
 * NEW_VIDEO turns every camera 180; OLD_VIDEO keeps the parent's rule of counter-clockwise 90 for
 * camera 1 and clockwise 90 otherwise.
 */
package com.teltelin.video;

public final class RockShipC2700VideoProfile extends GingerbreadVideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.FULL_180 : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }
}
