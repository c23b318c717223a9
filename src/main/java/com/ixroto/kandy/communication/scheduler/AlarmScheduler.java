/*
 * Runs a Runnable repeatedly through AlarmManager. The constructor builds a broadcast
 * PendingIntent for the given action and registers an inner receiver for that same action.
 * schedule() stores the Runnable and sets a repeating wakeup alarm with that intent, and each
 * delivered broadcast makes the receiver run the stored Runnable. cancel() removes the alarm and
 * destroy() unregisters the receiver, so the order is construct, then schedule, then destroy once
 * the scheduler is no longer needed.
 */
package com.ixroto.kandy.communication.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmScheduler implements IScheduler
{
    private static final String TAG = AlarmScheduler.class.getSimpleName();
    /**
     * Single PendingIntent shared by schedule() and cancel(), so AlarmManager sees every schedule
     * as the same alarm.
     */
    private PendingIntent              mWatchdogFireIntent;
    private Runnable                   mTaskToRun;

    private AlarmManager               mAlarmManager      = (AlarmManager) Kandy.getApplicationContext().getSystemService( Context.ALARM_SERVICE );

    private SchedulerBroadcastReceiver mBroadcastReceiver = new SchedulerBroadcastReceiver();
    private Timer                      mTimer;

    /**
     * Constructor
     * @param intentName
     */
    public AlarmScheduler( String intentName )
    {
        if ( mWatchdogFireIntent == null )
        {
            Intent gracefulTerminationFireIntent = new Intent( intentName );
            // Request code 0 with FLAG_IMMUTABLE, since nothing is filled into the intent later
            // and current Android requires a mutability flag.
            mWatchdogFireIntent = PendingIntent.getBroadcast( Kandy.getApplicationContext(), 0, gracefulTerminationFireIntent, PendingIntent.FLAG_IMMUTABLE );
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction( intentName );

        // Registered on the application context, so it stays registered until destroy() is called.
        // From API 33 a receiver of the app's own broadcasts must say it is not exported.
        if ( Build.VERSION.SDK_INT >= 33 )
        {
            Kandy.getApplicationContext().registerReceiver( mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
        }
        else
        {
            Kandy.getApplicationContext().registerReceiver( mBroadcastReceiver, filter );
        }
    }

    /**
     * Cancel scheduled timer
     */
    private void cancelTimer()
    {
        KandyLog.d( TAG, "cancelTimer: " );
        if ( mTimer != null )
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Start timer with scheduleAtFixedRate repeatsInterval
     * @param runnanle
     * @param repeatsInterval
     */
    private void startTimer( final Runnable runnanle, final long repeatsInterval )
    {
        cancelTimer();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate( new TimerTask()
        {
            @Override
            public void run()
            {
                KandyLog.e( TAG, "AlarmScheduler: Timer scheduleAtFixedRate repeatsInterval = " + repeatsInterval );
                runnanle.run();
            }
        }, repeatsInterval, repeatsInterval );
    }

    @Override
    public void cancel()
    {
        // Removes only the alarm; the stored Runnable and the receiver stay, so a later schedule()
        // works without rebuilding anything.
        mAlarmManager.cancel( mWatchdogFireIntent );
        cancelTimer();
    }

    @Override
    public void destroy()
    {
        if ( mBroadcastReceiver != null )
        {
            // Unregistering a receiver that is not registered, such as on a second destroy(),
            // throws IllegalArgumentException, which is only logged here.
            try
            {
                Kandy.getApplicationContext().unregisterReceiver( mBroadcastReceiver );
            }
            catch ( IllegalArgumentException e )
            {
                KandyLog.e( TAG, "destroy:  " + e.getLocalizedMessage(), e );
            }
        }
    }

    @Override
    public void schedule( Runnable runnanle, long repeatsInterval )
    {
        KandyLog.d( TAG, "schedule: runnanle: " + runnanle + " repeatsInterval: " + repeatsInterval );
        mTaskToRun = runnanle;
        // First fire is one interval after now on the elapsed-realtime clock, then every interval,
        // waking the device; e.g. 30000 fires in about 30 s and every 30 s after. Setting it again
        // with the same PendingIntent replaces the earlier alarm.
        mAlarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + repeatsInterval, repeatsInterval, mWatchdogFireIntent );
    }

    public class SchedulerBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            KandyLog.d( TAG, "onReceive: context: " + context + " intent: " + intent );
            if ( mTaskToRun == null )
            {
                KandyLog.w( TAG, "TaskToRun is null. This can only occur after the process has died." );
            }
            else
            {
                // Runs on the main thread, the default for a receiver registered without a
                // Handler, so the Runnable should return quickly.
                mTaskToRun.run();
            }
        }

    }

}
