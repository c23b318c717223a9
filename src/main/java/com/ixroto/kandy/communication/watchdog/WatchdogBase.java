/*
 * Checks a connection by sending mMessageToSend as JSON through the dispatcher and waiting for a
 * reply. resume() schedules mScheduledPing, and each alarm calls runPinger(), which starts a
 * thread that sends the ping and waits up to the current timeout until onPingReply() or pause()
 * wakes it. A missed reply is retried once before the round is reported as failed. Outcomes go to
 * onPingSuccess() or onPingFailed(), which subclasses extend and which notify registered
 * WatchdogListeners, and on failure also Observable observers. onConversation() switches between
 * call and idle timing, and destroy() pauses and then destroys the scheduler.
 */
package com.ixroto.kandy.communication.watchdog;

import android.content.Context;
import android.os.PowerManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.scheduler.IScheduler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

public abstract class WatchdogBase extends Observable implements IWatchdog
{

    /**
     * 
     * interval of 5 seconds for ping during an active call
     */
    public static final int CALL_PING_INTERVAL            = 5000;             
    private static final int CALL_PING_TIMEOUT            = 3000;             // max waiting time between ping request and response to be considered OK
    private static final int WATCHDOG_PING_TIMEOUT        = 10 * 1000;        // Ping timeout in milliseconds
    private static final String TAG                       = WatchdogBase.class.getSimpleName();
    /**
     * Given to the scheduler; each alarm calls the overridable runPinger(), so subclass checks
     * such as a pause guard apply to scheduled pings.
     */
    private Runnable                  mScheduledPing      = new Runnable()
                                                          {
                                                              @Override
                                                              public void run()
                                                              {
                                                                  KandyLog.d( TAG, "Scheduled Ping execution" );
                                                                  runPinger();
                                                              }
                                                          };
    /**
     * Wait per ping: 10000 ms when idle and 3000 ms in a call, set by resume() and
     * onConversation().
     */
    private   int                              mCurrentTimeout = WATCHDOG_PING_TIMEOUT;                                          // max time to wait for ping reply
    /**
     * Send time of the earliest ping since the last reply, 0 when none is pending; a retry keeps
     * the first time, so the logged latency covers both pings.
     */
    private long                      mPingtime           = 0;                                                              // time when watchdogpint was sent
    /**
     * Monitor the ping thread waits on; releasePingWait() sets m_gotPingReply and notifies under
     * it, so the waiter wakes with the flag already set.
     */
    private Object                    m_watchdogPingEvent = new Object();                                                   // event marking that ping returned
    protected boolean                 mIsInCall           = false;
    /**
     * True while the retry ping is out, so a second missed reply reports failure instead of
     * sending a third ping.
     */
    private boolean                   mIsSecondPing       = false;
    private boolean                   m_gotPingReply      = false;
    private IKandyEvent                        mMessageToSend;
    private com.ixroto.kandy.communication.IKandyConnectionDispatcher mServerDestination;
    private Set<WatchdogListener>     mListeners;
    private PowerManager.WakeLock     mWakeLock;
    protected boolean                 mIsPaused;
    protected IScheduler                       mScheduler;

    /**
     * Constructor
     * @param dispatcher
     * @param scheduler
     * @param messageToSend
     */
    public WatchdogBase( com.ixroto.kandy.communication.IKandyConnectionDispatcher dispatcher,
                         IScheduler scheduler,
                         IKandyEvent messageToSend )
    {
        mMessageToSend = messageToSend;
        mServerDestination = dispatcher;
        mScheduler = scheduler;
        // Starts paused: nothing is scheduled and onConversation() does nothing until resume().
        mIsPaused = true;
        // Partial wake lock held only while a ping thread waits for its reply, so the CPU keeps
        // running through the timeout.
        mWakeLock = ( (PowerManager) Kandy.getApplicationContext().getSystemService( Context.POWER_SERVICE ) ).newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "Watchdog lock" );
    }

    private void cancelScheduledPing()
    {
        KandyLog.d( TAG, "cancelScheduledPing: " );
        mScheduler.cancel();
    }

    /**
     * Watch dog ping
     * @throws IOException
     */
    private void watchdogPing() throws IOException
    {
        KandyLog.d( TAG, "watchdogPing: Sending ping...  mPingtime=" + mPingtime );
        // Cleared before sending so a reply left over from an earlier round cannot count for this
        // ping.
        m_gotPingReply = false;

        if ( mPingtime == 0 )
            mPingtime = System.currentTimeMillis();

        try
        { 
            mServerDestination.send( mMessageToSend.toJson() );
        }
        catch ( Exception e )
        {
            // A send error fails the round at once without a retry, and clears the retry flag so
            // the next round starts with a first ping.
            KandyLog.e( TAG, "watchdogPing:  " + e.getLocalizedMessage(), e );
            mIsSecondPing = false;
            onPingFailed();
            return;
        }

        synchronized ( m_watchdogPingEvent )
        {
            try
            {
                mWakeLock.acquire();
                KandyLog.d( TAG, "watchdogPing: Waiting " + mCurrentTimeout + " ms for ping reply..." );
                // A reply that arrived between the send and this block has already set the flag
                // and issued its notify, so waiting then would idle for the whole timeout.
                if( !m_gotPingReply )
                {
                    m_watchdogPingEvent.wait( mCurrentTimeout );
                }
            }
            catch ( InterruptedException e )
            {
                KandyLog.e( TAG, "watchdogPing:  " + e.getLocalizedMessage(), e );
                e.printStackTrace();
            }
            finally
            {
                mWakeLock.release();
            }
        }

        // pause() wakes the waiter with false; while paused the outcome is dropped and nothing is
        // reported.
        if ( mIsPaused )
        {
            KandyLog.d( TAG, "watchdogPing: Watchdog is paused ignoring the result(" + m_gotPingReply + ") of the ping" );
        }
        else
        {
            if ( m_gotPingReply )
            {
                KandyLog.d( TAG, "watchdogPing: GotPingReply="+m_gotPingReply );
                // We got reply
                mIsSecondPing = false;
                onPingSuccess();
            }
            else
            // No ping reply
            {
                if ( !mIsSecondPing )
                // No 2nd ping shot so far, so send another one..
                {
                    KandyLog.d( TAG, "watchdogPing: Ping #1 failed. Pinging #2..." );
                    mIsSecondPing = true;
                    // Retries on this same thread, so an idle round with no reply takes about 2 ×
                    // 10000 ms before onPingFailed(), and about 2 × 3000 ms in a call.
                    watchdogPing();
                }
                else
                // Already the second Watchdog packet sent, now notify about the failure
                {
                    KandyLog.d( TAG, "WatchdogBase: Ping #2 failed. Notifying.." );
                    mIsSecondPing = false;
                    onPingFailed();
                }
            }
        }
    }

    @Override
    public void destroy()
    {
        KandyLog.d( TAG, "destroy: " );
        // cancel all pending WD messages
        pause();
        // Pausing first cancels the alarm and frees any waiting ping thread before the scheduler
        // releases its receiver.
        mScheduler.destroy();

    }

    /**
     * return current ping interval
     * @return
     */
    abstract protected int getCurrentPingInterval();

    @Override
    synchronized public void onConversation( boolean started )
    {
        KandyLog.d( TAG, "onConversation: started: " + started );
        
        // Ignores repeated reports of the same state and any change while paused; pause() resets
        // mIsInCall, so a call is picked up after resume() only when it is reported again.
        if( mIsInCall == started || mIsPaused ) // True=>True or False=>False 
        {
            return;
        }
        
        mIsInCall = started;
        if ( started )  // call started 
        {
            // In a call, pings go every 5000 ms with 3000 ms allowed per reply, replacing the idle
            // schedule.
            mCurrentTimeout = CALL_PING_TIMEOUT;
            schedulePing( CALL_PING_INTERVAL );
        }
        else  // call stopped
        {
            mCurrentTimeout = WATCHDOG_PING_TIMEOUT;
            schedulePing( getCurrentPingInterval() );
        }
    }

    protected void onPingFailed()
    {
        KandyLog.e( TAG, "onPingFailed: " );
        // Observable.notifyObservers() does nothing unless setChanged() marked the object first.
        setChanged();
        notifyObservers();
        if (mListeners != null)
        {
        	for (WatchdogListener listener : mListeners)
        		listener.onPingFailed();
        }
    }

    @Override
    synchronized public void onPingReply()
    {
        KandyLog.d( TAG, "onPingReply: " );
        if ( mPingtime != 0 )
            KandyLog.d( TAG, "post: Received ping reply after " + ( System.currentTimeMillis() - mPingtime ) + " ms, notifying... " );
        else
            KandyLog.d( TAG, "post: WatchdogBase: Received ping reply mPingtime = 0 , notifying... " );

        // Resets the send time so the next round starts its own latency measurement.
        mPingtime = 0;
        releasePingWait( true );
    }

    protected void onPingSuccess()
    {
        KandyLog.d( TAG, "onPingSuccess: " );
        if (mListeners != null)
        {
        	for (WatchdogListener listener : mListeners)
        		listener.onPingSuccess();
        }
    }

    @Override
    synchronized public void pause()
    {
        KandyLog.d( TAG, "pause: " );
        mIsPaused = true;
        mIsInCall = false; // make sure there is not call 
        cancelScheduledPing();
        // Wakes a still-waiting ping thread with false so it returns now instead of after the
        // timeout.
        releasePingWait( false );
    }

    @Override
    public void registerNotificationListener(WatchdogListener listener)
    {
        if (mListeners == null)
        	mListeners = new HashSet<WatchdogListener>();
        mListeners.add(listener);
    }

    /**
     * Release the ping wait
     */
    protected void releasePingWait( boolean gotPingReply )
    {
        KandyLog.d( TAG, "releasePingWait: gotPingReply: " + gotPingReply );
        synchronized ( m_watchdogPingEvent )
        {
            m_gotPingReply = gotPingReply;
            // A notify with no thread waiting is lost; the flag set just above lets watchdogPing()
            // skip its wait in that case.
            m_watchdogPingEvent.notify();
        }
    }

    @Override
    synchronized public void resume()
    {
        KandyLog.d( TAG, "resume: ");
        mIsPaused =  false;
        mCurrentTimeout = WATCHDOG_PING_TIMEOUT;
        schedulePing( getCurrentPingInterval() );
    }

    @Override
    synchronized public void runPinger()
    {
        // send the watchdog packet
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    watchdogPing();
                }
                catch ( IOException e )
                {
                    KandyLog.e( TAG, "run:  " + e.getLocalizedMessage(), e );
                    e.printStackTrace();
                }
            }
        };

        thread.setName( TAG + "_" + thread.getId() );
        thread.start();
    }

    protected void schedulePing( int pingInterval )
    {
        KandyLog.d( TAG, "schedulePing: pingInterval: " + pingInterval );
        
        // schedule a new Watchdog
        mScheduler.schedule( mScheduledPing, pingInterval );
        // With AlarmScheduler each call replaces the earlier alarm, so only one repeating ping
        // stays active.
        KandyLog.d( TAG, "schedulePing: pingInterval: scheduled next ping in " + String.valueOf( pingInterval ) + "ms" );
    }

    @Override
    public void unregisterNotificationListener(WatchdogListener listener)
    {
        if (mListeners != null)
        {
        	mListeners.remove(listener);
        }        
    }
}
