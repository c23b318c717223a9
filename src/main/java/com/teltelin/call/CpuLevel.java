package com.teltelin.call;

/**
 * Speed class of the device's CPU, slowest first.
 */
public enum CpuLevel {
    LOW,
    BELOW_AVERAGE,
    AVERAGE,
    ABOVE_AVERAGE,
    HIGH
}
