/*
 * Per-device camera settings: frame size per video mode, rotation per mode and camera id, an
 * optional display orientation override, and a default flag.
 */
package com.teltelin.video;

public interface VideoProfile {
    int getWidth(final VideoMode videoType);

    int getHeight(final VideoMode videoType);

    Rotation getVideoRotation(final VideoMode videoType, final int cameraId);

    boolean useCustomCameraDisplayOrientation(final int cameraId);

    int getCustomCameraDisplayOrientation(int cameraId);

    boolean isDefault();

}
