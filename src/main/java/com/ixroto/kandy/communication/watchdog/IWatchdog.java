package com.ixroto.kandy.communication.watchdog;

/**
 * Pings a server on a schedule and reports each ping's outcome to registered listeners. pause()
 * stops the pings and resume() restarts them.
 */
public interface IWatchdog
{
    /**
     * Sends a ping
     */
    public void runPinger();

    /**
     * Call state changed
     * @param isInCall
     */
    public void onConversation( boolean isInCall );

    /**
    * Pauses the WD pinging will not be sent
    */
    public void pause();

    /**
     * Resume the WD 
     */
    public void resume();

    /**
     * Stop notifications
     */
    public void destroy();
    
    /**
     * Got ping reply 
     */
    public void onPingReply();
    
    public void unregisterNotificationListener(WatchdogListener listener);
    
    public void registerNotificationListener(WatchdogListener listener);
}
