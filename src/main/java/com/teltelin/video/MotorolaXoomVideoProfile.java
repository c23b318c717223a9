/*
 * NEW_VIDEO turns camera 1 by 180 and leaves others unrotated; OLD_VIDEO turns every camera
 * clockwise 90 whatever the id.
 */
package com.teltelin.video;

public final class MotorolaXoomVideoProfile extends GingerbreadVideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? (cameraId == 1) ? Rotation.FULL_180
                        : Rotation.NO_ROTATION : Rotation.CLOCKWISE_90;
    }

}
