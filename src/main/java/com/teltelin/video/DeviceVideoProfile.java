/*
 * Mutable VideoProfile filled through its setters instead of fixed values, holding a frame size
 * per video mode, a rotation per mode and camera, and a custom display orientation per camera.
 * Cameras are indexed 0 and 1; the camera setters log and ignore an id above 1, and the two
 * orientation getters log and return false or 0 for one. The default flag is derived from the
 * name, so setName must run before updateDefault for the flag to follow it.
 */
package com.teltelin.video;

import com.teltelin.logging.Logger;

public final class DeviceVideoProfile implements VideoProfile {
    private int widths[] = new int[VideoMode.values().length];

    private int heights[] = new int[VideoMode.values().length];

    /**
     * Rows are indexed by VideoMode ordinal and columns by camera id; the constructor leaves every
     * entry null, so getVideoRotation returns null for any slot never set.
     */
    private Rotation rotations[][] = new Rotation[VideoMode.values().length][2];

    /**
     * The enable flag and the angle are kept apart: setCustomDisplayOrientation does not enable,
     * and nothing here turns the flag back off.
     */
    private boolean customOrientationEnabled[] = new boolean[2];

    private int customOrientations[] = new int[2];

    private boolean defaultProfile = false;

    private String profileName = null;

    public DeviceVideoProfile() {
        for (VideoMode videoType : VideoMode.values()) {
            widths[videoType.ordinal()] = 0;
            heights[videoType.ordinal()] = 0;
        }
        for (int cameraId = 0; cameraId <= 1; ++cameraId) {
            customOrientations[cameraId] = 0;
            customOrientationEnabled[cameraId] = false;
        }
    }

    /**
     * The name part appears only once a name is set; one bracket per mode follows, e.g. "
     * [NEW_VIDEO 240x160 (Camera#0: NO_ROTATION, 0, false) (Camera#1: null, 90, true)]".
     */
    @Override
    public final String toString() {
        String profile = "DeviceVideoProfile";
        if (null != profileName) {
            profile += (" name=" + profileName + " isDefault=" + defaultProfile);
        }
        for (VideoMode videoType : VideoMode.values()) {
            profile += " [" + videoType.name() + " ";
            profile += widths[videoType.ordinal()] + "x" + heights[videoType.ordinal()];
            for (int cameraId = 0; cameraId <= 1; ++cameraId) {
                profile += " (Camera#" + cameraId + ": " + rotations[videoType.ordinal()][cameraId] + ", "
                                + customOrientations[cameraId] + ", " + customOrientationEnabled[cameraId] + ")";
            }
            profile += "]";
        }
        return profile;
    }

    @Override
    public final int getWidth(VideoMode videoType) {
        return widths[videoType.ordinal()];
    }

    @Override
    public final int getHeight(VideoMode videoType) {
        return heights[videoType.ordinal()];
    }

    @Override
    public final Rotation getVideoRotation(VideoMode videoType, int cameraId) {
        return rotations[videoType.ordinal()][cameraId];
    }

    @Override
    public final boolean useCustomCameraDisplayOrientation(int cameraId) {
        if (cameraId > 1) {
            Logger.error("DeviceVideoProfile:useCustomCameraDisplayOrientation Invalid cameraId " + cameraId);
            return false;
        }
        return customOrientationEnabled[cameraId];
    }

    @Override
    public final int getCustomCameraDisplayOrientation(int cameraId) {
        if (cameraId > 1) {
            Logger.error("DeviceVideoProfile:getCustomCameraDisplayOrientation Invalid cameraId " + cameraId);
            return 0;
        }
        return customOrientations[cameraId];
    }

    /**
     * Stored as given with no range check; a mode never set reports 0.
     */
    public final void setWidth(VideoMode videoType, int width) {
        widths[videoType.ordinal()] = width;
    }

    public final void setHeight(VideoMode videoType, int height) {
        heights[videoType.ordinal()] = height;
    }

    public final void setVideoRotation(VideoMode videoType, int cameraId, Rotation rotation) {
        if (cameraId > 1) {
            Logger.error("DeviceVideoProfile:setVideoRotation Invalid cameraId " + cameraId);
        } else {
            rotations[videoType.ordinal()][cameraId] = rotation;
        }
    }

    public final void enableCustomDisplayOrientation(int cameraId) {
        if (cameraId > 1) {
            Logger.error("DeviceVideoProfile:setUseCustomDisplayOrientation Invalid cameraId " + cameraId);
        } else {
            customOrientationEnabled[cameraId] = true;
        }
    }

    public final void setCustomDisplayOrientation(int cameraId, int degrees) {
        if (cameraId > 1) {
            Logger.error("DeviceVideoProfile:setCustomDisplayOrientation Invalid cameraId " + cameraId);
        } else {
            customOrientations[cameraId] = degrees;
        }
    }

    public final void setName(String newName) {
        profileName = newName;
    }

    /**
     * Matches "Default" or "Gingerbread 2.3" ignoring case, so "default" sets true and any other
     * name sets false; with no name set, the previous flag, initially false, is kept.
     */
    public final void updateDefault() {
        if (null != profileName) {
            defaultProfile = "Default".equalsIgnoreCase(profileName) || "Gingerbread 2.3".equalsIgnoreCase(profileName);
        }
    }

    @Override
    public final boolean isDefault() {
        return defaultProfile;
    }

}
