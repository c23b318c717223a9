/*
 * Frame layout key for VideoProfile; VideoConfiguration maps only 192x144 to NEW_VIDEO.
 */
package com.teltelin.video;

public enum VideoMode {
    OLD_VIDEO, NEW_VIDEO;
}
