/*
 * Baseline camera profile: NEW_VIDEO frames are 240x160 and unrotated, OLD_VIDEO frames are
 * 320x240 and turned clockwise 90, and no camera uses a custom display orientation. Subclasses
 * override single methods and keep the rest.
 */
package com.teltelin.video;

public class DefaultVideoProfile implements VideoProfile {

    public DefaultVideoProfile() {

    }

    @Override
    public int getHeight(VideoMode videoType) {
        if (videoType == VideoMode.OLD_VIDEO) {
            return 240;
        }
        return 160;
    }

    @Override
    public Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return videoType == VideoMode.NEW_VIDEO ? Rotation.NO_ROTATION : Rotation.CLOCKWISE_90;
    }

    @Override
    public boolean useCustomCameraDisplayOrientation(int cameraId) {
        return false;
    }

    @Override
    public int getCustomCameraDisplayOrientation(int cameraId) {
        return 0;
    }

    @Override
    public int getWidth(VideoMode videoType) {
        if (videoType == VideoMode.OLD_VIDEO) {
            return 320;
        }
        return 240;
    }

    /**
     * Final, so every subclass of this profile also reports itself as the default.
     */
    @Override
    public final boolean isDefault() {
        return true;
    }

}
