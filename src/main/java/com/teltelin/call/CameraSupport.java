package com.teltelin.call;

import android.hardware.Camera;

/**
 * What the device's cameras allow.
 */
public final class CameraSupport {

    /** True with more than one camera. */
    public final boolean isSwitchCameraSupported() {
        return Camera.getNumberOfCameras() > 1;
    }
}
