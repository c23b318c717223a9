/*
 * Watchdog that adapts its idle ping interval between a minimum and a maximum. It starts at the
 * minimum, and whenever the success count reaches three the interval grows and the ping is
 * rescheduled, until a round of successes at the maximum locks it there. Three counted failures
 * instead lower the interval by one step, never below the minimum, and lock it. Once locked,
 * neither outcome changes the interval.
 */
package com.ixroto.kandy.communication.watchdog;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.scheduler.IScheduler;

public class VariableWatchdog extends WatchdogBase
{
    private static final String  TAG                    = VariableWatchdog.class.getSimpleName();
    /**
     * Successes count only outside a call and while unlocked; failures do not clear this count.
     */
    private final int            SUCCESSES_FOR_INCREASE = 3;                              // The number of successful Pings needed to increase the ping interval
    /**
     * Each counted failure is one onPingFailed(), which WatchdogBase raises after two missed
     * replies or one send error.
     */
    private final int            FAILES_FOR_DECREASE    = 3;
    private static final int     WATCHDOG_INTERVAL_STEP = 10000;
    private int                  mSuccessCounter;
    private int                  mFailsCounter;
    private int                  mCurrentPingInterval;
    int                          mWatchdogIntervalStep;
    int                          mMaxWatchDogInterval;
    int                          mMinimumWatchdogPingInterval;
    /**
     * Once true, the interval stops changing on success or failure; nothing in this class sets it
     * back to false.
     */
    private boolean              mIsIntervalLocked;

    /**Instantiates a new Watchdog
    * @param kandyRegistrarService
    * @param scheduler
    * @param messageToSend
    * @param minimumWatchdogInterval
    * @param maxWatchdogInterval
    */
   public VariableWatchdog( com.ixroto.kandy.communication.IKandyConnectionDispatcher kandyRegistrarService,
                            IScheduler scheduler,
                            IKandyEvent messageToSend,
                            int minimumWatchdogInterval,
                            int maxWatchdogInterval )
   {
       super( kandyRegistrarService, scheduler, messageToSend );
       KandyLog.d( TAG, "watch dog creation" ); 
       mCurrentPingInterval         = minimumWatchdogInterval;
       mWatchdogIntervalStep        = WATCHDOG_INTERVAL_STEP;
       mMaxWatchDogInterval         = maxWatchdogInterval;
       mMinimumWatchdogPingInterval = minimumWatchdogInterval;
       mIsIntervalLocked            = false;
   }
   
   private void lockInterval()
   {
       mIsIntervalLocked = true;
       // Steps down only if the result stays at or above the minimum; e.g. with a 20000 minimum,
       // 30000 drops to 20000, but 25000 stays 25000 because 15000 is too low. Either way the
       // interval locks.
       if ( mCurrentPingInterval - mWatchdogIntervalStep >= mMinimumWatchdogPingInterval )
       {
           mCurrentPingInterval -= mWatchdogIntervalStep;
           KandyLog.v( TAG, "VariableWatchdog: lockInterval: FailsCounter=" + mFailsCounter + " . Decreasing interval to " + mCurrentPingInterval );
       }
       else
       {
           KandyLog.v( TAG, "VariableWatchdog: lockInterval: FailsCounter=" + mFailsCounter + " .  but current interval(" + mCurrentPingInterval
                       + ") can not be decreased below the minimum" );
       }
       mFailsCounter = 0;
   }

   /**
    * Signaling about New connection error
   */
   private void onConnectionError()
   {
       if ( !mIsIntervalLocked )
       {  
           mFailsCounter++;
           // The third counted failure locks the interval; the first two are only logged.
           if ( mFailsCounter >= FAILES_FOR_DECREASE )
           {
               lockInterval();
           }
           else
           {
               KandyLog.v( TAG, "VariableWatchdog: onConnectionError: FailsCounter=" + mFailsCounter );
           }
       }
   }

   @Override
   protected int getCurrentPingInterval()
   {
       KandyLog.d( TAG, "getCurrentPingInterval: " + mCurrentPingInterval );
       return mCurrentPingInterval;
   }

   @Override
   protected void onPingFailed()
   {
       KandyLog.w( TAG, "VariableWatchdog: onPingFailed: Locking .." );
       // Counts the failure, which may lower and lock the interval, before WatchdogBase notifies
       // observers and listeners.
       onConnectionError();
       super.onPingFailed();
   }

   @Override
   protected void onPingSuccess()
   {
       KandyLog.v( TAG, "VariableWatchdog: onPingSuccess:" );
       // If in call give up Variable WD
       if ( mIsInCall )
       {
           KandyLog.v( TAG, "VariableWatchdog: Ping Success: Watchdog is in call status the interval wont change" );
           // In a call the counters are left alone and the interval is held at the 5000 ms call
           // interval.
           mCurrentPingInterval = CALL_PING_INTERVAL;
       }
       else if ( !mIsIntervalLocked ) // Watchdog isn't locked - try to increase the ping interval
       {
           KandyLog.v( TAG, "VariableWatchdog: SuccessCounter" );
           mSuccessCounter++;
           if ( mSuccessCounter >= SUCCESSES_FOR_INCREASE ) // If need to increase the ping interval
           {
               // Reaching the success threshold also discards the failures counted so far.
               mFailsCounter = 0;
               // Verify that was not locked on last try
               if ( mCurrentPingInterval == mMaxWatchDogInterval )
               {
                   KandyLog.v( TAG, "VariableWatchdog: Maximum has succeeded locking on " + mCurrentPingInterval );
                   mIsIntervalLocked = true;
               }
               else
               {
                   // If the new interval will be bigger then Maxinterval set current interval to max interval,
                   // else set current interval to be interval + interval_step
                   if ( ( mCurrentPingInterval + mWatchdogIntervalStep ) >= mMaxWatchDogInterval )
                   {
                       mCurrentPingInterval = mMaxWatchDogInterval;
                   }
                   else
                   {
                       mCurrentPingInterval += mWatchdogIntervalStep;
                       mWatchdogIntervalStep = mCurrentPingInterval;
                   }
                   KandyLog.v( TAG, "VariableWatchdog: SuccessCounter=" + mSuccessCounter + " . Increasing interval to " + mCurrentPingInterval );
                   // Starting from 1 means the next increase needs two further successes, not
                   // three.
                   mSuccessCounter = 1; // Reset successCounter to 1 - because we had a success
                   // Reschedules so pings repeat at the new interval; the decrease in
                   // lockInterval() has no such call and takes effect the next time WatchdogBase
                   // reads getCurrentPingInterval().
                   schedulePing( mCurrentPingInterval );
               }
           }
           else
           // Success but not got to the success limit
           {
               KandyLog.v( TAG, "VariableWatchdog: SuccessCounter=" + mSuccessCounter );
           }
       }
       else
       {
           KandyLog.v( TAG, "VariableWatchdog: onPingSuccess: Watchdog is locked. current interval=" + mCurrentPingInterval );

       }
       super.onPingSuccess();
   }
    

   @Override
   synchronized public void runPinger()
   {
       KandyLog.d( TAG, "Watchdog: runPinger" );
       // WatchdogBase.runPinger() has no pause check, so this keeps an alarm that fires while
       // paused from sending a ping.
       if ( mIsPaused ) 
       {
           KandyLog.w( TAG, "Watchdog: runPinger: WD is paused. Not sending Ping.." );
       }
       else
       {
           super.runPinger();   
       }
   }
   

}
