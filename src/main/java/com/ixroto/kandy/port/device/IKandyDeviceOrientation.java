package com.ixroto.kandy.port.device;

/**
 * services to get information about the device's current rotation/orientation.
 */
public interface IKandyDeviceOrientation {

    /**
     * Values returned by getOrientation and passed to onOrientationChangedListener. Only landscape
     * and portrait are distinguished, with no reversed variants, so callers must also handle
     * UNKNOWN.
     */
    enum KandyOrientation {
        /**
         * Any state not classed as landscape or portrait.
         */
        UNKNOWN,
        LANDSCAPE,
        PORTRAIT
    }
    
    /**
     * This function retrieves the current device orientation
     */
    KandyOrientation getOrientation();

    /**
     * you can implement, in your app,
     * this listener to get notification whenever screen-orientation will be changed.
     */
    public interface onOrientationChangedListener {

        /**
         * Call back for screen orientation changed event. Application that implement it will be
         * notify by this method whenever screen-orientation will be changed.
         */
        void onOrientationChanged(KandyOrientation orientation);
    }

    /**
     * Use this function to register an onOrientationChangedListener in order to get notification
     * whenever screen-orientation will be changed.
     */
    void registerScreenOrientationChangedListener(onOrientationChangedListener listener);

    /**
     * Use this function to remove the listener in order to get notification whenever
     * screen-orientation will be changed.
     */
    void removeScreenOrientationChangedListener(onOrientationChangedListener listener);

}
