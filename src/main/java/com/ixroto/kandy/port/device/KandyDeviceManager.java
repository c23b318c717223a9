/*
 * Lazily creates one process-wide manager that holds a single device information object, which
 * getDeviceInfo hands out.
 */
package com.ixroto.kandy.port.device;

/**
 * Holds the device information service.
 */
public class KandyDeviceManager {

    private static final String TAG = KandyDeviceManager.class.getSimpleName();

    private static KandyDeviceManager sInstance = null;

    private IKandyDeviceInfo mDeviceInfo;

    private KandyDeviceManager() {

        mDeviceInfo = new KandyDeviceInfo();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized KandyDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new KandyDeviceManager();
        }
        return sInstance;
    }

    public IKandyDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

}
