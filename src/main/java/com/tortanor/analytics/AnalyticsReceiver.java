package com.tortanor.analytics;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltelin.TeltelinApplication;
import com.teltelin.analytics.Analytics;

public class AnalyticsReceiver extends BroadcastReceiver
{
    /**
     * Read when the update intent is built, not when the class loads (the receiver is created
     * before Application.onCreate), so setDbFactory must already have run by then or
     * getDbFactory() has nothing to return the package name from.
     */
    public static String updateAction()
    {
        return TeltelinApplication.getInstance().getDbFactory().getAppPackageName() + ".analytics.RegistrationKeeper.UPDATE";
    }

    public static PendingIntent createUpdateIntent()
    {
        Context context = TeltelinApplication.getInstance().getAppContext();
        // With no context yet, callers get null instead of a PendingIntent.
        if (context == null) return null;
        
        Intent intent = new Intent(updateAction());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        return pending;
    }
    
    @Override
    public void onReceive( Context context, Intent intent )
    {
        Analytics analytics = TeltelinApplication.getInstance().getAnalyticsTracker();
        // Without a tracker the broadcast is dropped and nothing is reported.
        if( analytics != null )
        {
            Analytics.startTracking();
            analytics.report();
        }     
    }
}
