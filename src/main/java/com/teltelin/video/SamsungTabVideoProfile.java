/*
 * Implements VideoProfile directly, so nothing is inherited and isDefault is false. NEW_VIDEO
 * frames are 320x240 turned counter-clockwise 90, OLD_VIDEO frames 176x144 unrotated, with one
 * rotation for every camera id and no custom display orientation.
 */
package com.teltelin.video;

public final class SamsungTabVideoProfile implements VideoProfile {

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.COUNTER_CLOCKWISE_90 : Rotation.NO_ROTATION;
    }

    @Override
    public final int getHeight(VideoMode videoType) {
        return videoType == VideoMode.OLD_VIDEO ? 144 : 240;

    }

    @Override
    public final int getWidth(VideoMode videoType) {
        return videoType == VideoMode.OLD_VIDEO ? 176 : 320;
    }

    @Override
    public final boolean useCustomCameraDisplayOrientation(int cameraId) {
        return false;
    }

    @Override
    public final int getCustomCameraDisplayOrientation(int cameraId) {
        return 0;
    }

    @Override
    public final boolean isDefault() {
        return false;
    }

}
