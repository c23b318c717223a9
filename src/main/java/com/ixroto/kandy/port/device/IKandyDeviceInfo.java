/*
 * Declares the device and platform facts the library reads: names, model, two kinds of device
 * identifier, operating system version details, package name and the current time.
 */
package com.ixroto.kandy.port.device;

/**
 * Provide device information's service.
 */

public interface IKandyDeviceInfo {

    abstract String getDeviceName();

    abstract String getDeviceModel();

    abstract String getNativeDeviceId();

    abstract String getKandyDeviceId();

    abstract String getOS();

    abstract int getOSVersionCode();

    abstract String getOSVersionName();
    
    abstract String getPackageName();

    long getCurrentTimeMillis();

}
