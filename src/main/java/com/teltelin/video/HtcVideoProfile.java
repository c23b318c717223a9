/*
 * Always applies a custom display orientation of 90 to every camera and uses one rotation for all
 * cameras: none for NEW_VIDEO, clockwise 90 for OLD_VIDEO.
 */
package com.teltelin.video;

public class HtcVideoProfile extends GingerbreadVideoProfile {

    @Override
    public final int getCustomCameraDisplayOrientation(int cameraId) {
        return 90;
    }

    @Override
    public final boolean useCustomCameraDisplayOrientation(int cameraId) {
        return true;
    }

    @Override
    public Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.NO_ROTATION : Rotation.CLOCKWISE_90;
    }

}
