package com.ixroto.mobile.core.NotificationEngine.longpolling;

/**
 * Base listener interface you can use to listen notifications by long-polling.
 */
public interface LongPollingListener  {
}
