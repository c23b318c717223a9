/*
 * Alarm scheduler whose action is the app's package name plus a fixed suffix, shared by its alarm
 * and its receiver.
 */
package com.ixroto.kandy.communication.watchdog;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.communication.scheduler.AlarmScheduler;

public class WatchdocAlarmScheduler extends AlarmScheduler
{
    /**
     * Constructor
     */
    public WatchdocAlarmScheduler()
    {
        super( getSchedulerIntentName() );
    }

    /**
     * return scheduler intent name
     * @return String
     */
    private static String getSchedulerIntentName()
    {
        // Static, because it runs as the super() argument before the object exists.
        return Kandy.getApplicationContext().getPackageName() + ".GRACEFUL_TERMINATION_FIRE_ACTION";
    }

}
