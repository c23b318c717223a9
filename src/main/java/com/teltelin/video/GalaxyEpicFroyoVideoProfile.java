/*
 * Profile with a 320x240 frame in both modes and a custom display orientation always on: 270 for
 * camera 1, 0 for any other id. NEW_VIDEO turns camera 1 counter-clockwise 90 and leaves others
 * unrotated; OLD_VIDEO leaves camera 1 unrotated and turns others clockwise 90.
 */
package com.teltelin.video;

public final class GalaxyEpicFroyoVideoProfile extends DefaultVideoProfile {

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

    @Override
    public final boolean useCustomCameraDisplayOrientation(int cameraId) {
        return true;
    }

    @Override
    public final int getCustomCameraDisplayOrientation(int cameraId) {
        return cameraId == 1 ? 270 : 0;
    }

}
