/*
 * Watchdog whose idle ping interval is fixed at 30 seconds; WatchdogBase reads it on resume() and
 * when a call ends, while calls use the shorter call interval.
 */
package com.ixroto.kandy.communication.watchdog;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.communication.scheduler.IScheduler;

public class ConstantWatchdog extends WatchdogBase
{
    private final int CONSTANT__WATCHDOG_INTERVAL = 30 * 1000; // Ping interval timeout in milliseconds

    public ConstantWatchdog( com.ixroto.kandy.communication.IKandyConnectionDispatcher kandyRegistrarService, IScheduler scheduler, IKandyEvent messageToSend )
    {
        super( kandyRegistrarService, scheduler, messageToSend );
    }

    @Override
    protected int getCurrentPingInterval()
    {
        return CONSTANT__WATCHDOG_INTERVAL;
    }

}
