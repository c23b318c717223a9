/*
 * Reports how many cameras the device has and whether back and front cameras exist.
 */
package com.ixroto.kandy.port.device;

public interface IKandyDeviceCamera {

    int getNumberOfCameras();

    boolean hasCameraBack();

    boolean hasCameraFront();
}
