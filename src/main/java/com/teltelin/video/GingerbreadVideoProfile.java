/*
 * Default profile except for OLD_VIDEO rotation: camera 1 turns counter-clockwise 90, any other id
 * clockwise 90.
 */
package com.teltelin.video;

public class GingerbreadVideoProfile extends DefaultVideoProfile {

    @Override
    public Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.NO_ROTATION : (cameraId == 1) ? Rotation.COUNTER_CLOCKWISE_90
                        : Rotation.CLOCKWISE_90;
    }

}
