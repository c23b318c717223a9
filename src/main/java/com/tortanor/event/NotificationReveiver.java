/*
 * Receives notification broadcasts and routes them to the event dispatcher. Null intents or
 * actions are logged and dropped. If the app is not ready, it starts CallService to boot the app
 * and stores the intent with setPendingIntent. Otherwise ACTION_SHOW_INTENT goes to handleIntent
 * and ACTION_CLEAR to dispatchClear.
 */
package com.tortanor.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.event.EventDispatcher;
import com.teltelin.logging.Logger;
import com.tortanor.CallService;

public class NotificationReveiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.instance.info( "NotificationReveiver:onReceive " + intent );
        if( intent == null )
        {
        	Logger.instance.error( "NotificationReveiver:onReceive the intent is null" );
        	return;
        }
        
        String action = intent.getAction();
        if( action == null )
        {
        	Logger.instance.error( "NotificationReveiver:onReceive the action is null" );
        	return;
        }

        Logger.instance.info( "NotificationReveiver:onReceive Action=" + action );

        Context appContext = TeltelinApplication.getInstance().getAppContext();
        // The dispatcher is obtained from getProfileManager, typed as EventDispatcher.
        EventDispatcher eventsAdapter = TeltelinApplication.getInstance().getProfileManager();
        // compareTo on the AppState enum compares declaration order, so STARTED itself and every
        // state declared before it count as not ready.
        if( appContext == null || eventsAdapter == null || TeltelinApplication.getInstance().getAppState().compareTo( AppState.STARTED ) <= 0 )
        {
            Logger.instance.debug( "NotificationReveiver:onReceive Notification clicked but the application is not ready. " + TeltelinApplication.getInstance().getAppState() + " context=" + appContext + " EventsAdapter=" + eventsAdapter );

            // Starts the call service with "start_teltelin_app" so the app boots, and keeps the
            // intent so it can be handled once ready.
            Intent service = new Intent( context, CallService.class );
            service.putExtra( "start_teltelin_app", true );
            // The service is started from the receiver's context rather than appContext, since
            // appContext may be null on this path.
            context.startService( service );

            TeltelinApplication.getInstance().setPendingIntent( intent );
            return;
        }

        // Any action other than these two is ignored without logging.
        if( action.equals( EventDispatcher.ACTION_SHOW_INTENT ) )
        {
        	eventsAdapter.handleIntent( intent );
        }
        else if( action.equals( EventDispatcher.ACTION_CLEAR ) )
        {
        	eventsAdapter.dispatchClear();
        }
    }
}
