/*
 * Exposes separate read and write activity flags that callers can query and reset independently.
 */
package com.ixroto.kandy.communication.watchdog;

public interface INetworkActivityMonitor
{
    public abstract boolean getNetworkWriteActivityStatus();

    public abstract boolean getNetworkReadActivityStatus();

    public abstract void resetNetworkWriteActivityStatus();

    public abstract void resetNetworkReadActivityStatus();
}
