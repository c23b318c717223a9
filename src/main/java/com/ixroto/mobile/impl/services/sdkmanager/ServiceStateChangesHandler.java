package com.ixroto.mobile.impl.services.sdkmanager;

/**
 * This class will handle the events of states change.
 */
public interface ServiceStateChangesHandler extends GeneralEventHandler{


    /**
     * Called when the application enters the background.
     */
    void applicationDidEnterBackground();



    /**
     * Called when the application returns to the foreground after it was in the background.
     */
    void applicationDidEnterForeground();
}
