package com.ixroto.kandy.communication.scheduler;

/**
 * Runs a task repeatedly, once every interval, given in milliseconds.
 */
public interface IScheduler
{
    /**
     * Cancel scheduled timer
     */
    public void cancel();

    /**
     * Schedule and timer and Run the runnable every repeatsInterval time. 
     * @param runnanle
     * @param repeatsInterval
     */
    public void schedule( Runnable runnanle, long repeatsInterval );

    /**
     * Release the scheduler's resources
     */
    public void destroy();
}
