package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.providers.route.services.RouteRegistrationCoreService;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * Call Settings enables to change call settings such as the camera mode used during the call session.
 *
 */
public class KandyCallSettings {

    /**
     * Gets the deafult camera mode.
     * 
     * @return Default camera mode
     */
    private KandyCameraInfo getDefaultCameraMode() {
        return KandyCameraInfo.FACING_FRONT;
    }

    /**
     * Gets the user-selected camera mode.
     * 
     * @return Current camera mode
     */
    public KandyCameraInfo getCameraMode() {
        // Stays null when no configuration exists or the stored value maps to no camera. Either
        // way the front-camera default is returned.
        KandyCameraInfo cameraMode = null;

        // The mode is read from the shared route registration settings on every call and is never
        // cached in this class.
        Configuration spidrConfiguration = RouteRegistrationCoreService.getInstance().getSettings().getSpidrConfiguration();
        if (spidrConfiguration != null) {
            cameraMode = KandyCameraInfo.fromInt(spidrConfiguration.getDefaultCameraMode());
        }

        return (cameraMode == null) ? getDefaultCameraMode() : cameraMode;
    }

    /**
     * Sets the default camera mode for new VoIP calls.
     *
     * <p>
     * This is the default camera mode that is used when calls are initiated. In a call, the user can "switch" between cameras using the
     * {@link IKandyCall#switchCamera(KandyCameraInfo)} method.
     *
     * @param cameraMode New camera mode
     * @throws KandyIllegalArgumentException If the value of the camera mode is null
     */
    public void setCameraMode(KandyCameraInfo cameraMode) throws KandyIllegalArgumentException {
        if (cameraMode == null)
            throw new KandyIllegalArgumentException("Invalid argument");

        Configuration spidrConfiguration = RouteRegistrationCoreService.getInstance().getSettings().getSpidrConfiguration();
        // Without a configuration the new mode is silently dropped, and getCameraMode keeps
        // returning the front-camera default.
        if (spidrConfiguration != null) {
            spidrConfiguration.setDefaultCameraMode(cameraMode.toValue());
        }
    }
}
