/*
 * Application class that plugs this app into the shared TeltelinApplication singleton and answers
 * its provider queries. onCreate registers itself as the DB factory, passes on the application
 * context, and in debug builds turns on StrictMode logging. The provider methods return fixed
 * product settings, a new call manager or event dispatcher on each call, and the home screen
 * activity, which depends on a tutorial-read preference and a feature flag.
 */
package com.tortanor.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import com.teltelin.ActivityKind;
import com.teltelin.AndroidApplication;
import com.teltelin.ApplicationProvider;
import com.teltelin.CallManager;
import com.teltelin.Configuration;
import com.teltelin.TeltelinApplication;
import com.teltelin.ProductSettings;
import com.teltelin.app.DefaultCallManager;
import com.teltelin.app.DefaultEventDispatcher;
import com.teltelin.app.ProductConfiguration;
import com.teltelin.event.EventDispatcher;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BuddyListActivity;
import com.tortanor.ui.TutorialActivity;

public class TortanorApplication extends AndroidApplication implements ApplicationProvider
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs first in onCreate so that getDbFactory() returns this provider, for example when
        // AnalyticsReceiver.updateAction reads the package name.
        TeltelinApplication.getInstance().setDbFactory(this);

        TeltelinApplication.getInstance().initializeContextState(getApplicationContext());

        if (Configuration.debugMode)
        {
            // StrictMode exists from API level 9; detectAll with penaltyLog only logs violations
            // rather than crashing.
            if (android.os.Build.VERSION.SDK_INT >= 9)
            {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
            }
        }
        
        Logger.instance.info( "TortanorApplication:onCreate" );
    }
    
    @Override
    public final ProductSettings getProductConfiguration()
    {
        return ProductConfiguration.DEFAULT;
    }
    
    @Override
    public final String getAppPackageName()
    {
        return getApplicationContext().getPackageName();
    }
    
    @Override
    public final String getMarketUrl()
    {
        return "market://details?id=com.teltelin";
    }
    
    @Override
    public final CallManager createCallManager()
    {
        // Each call builds a new DefaultCallManager; nothing is cached here.
        return new DefaultCallManager();
    }
    
    @Override
    public final EventDispatcher createEventDispatcher()
    {
        return new DefaultEventDispatcher();
    }
    
    @Override
    public final Class getActivityClass( ActivityKind activity )
    {
        switch( activity )
        {
        case HOME_SCREEN_ACTIVITY:
            SharedPreferences sharedPreferences = TeltelinApplication.getInstance().getPreferences();
            // Example: a fresh install has no read_tutorial key, so getBoolean returns false, and
            // with featureShow_tutorialPages enabled the tutorial is shown; once read_tutorial is
            // true, or the flag is off, the buddy list is shown.
            final boolean showTutorial = !sharedPreferences.getBoolean( "read_tutorial", false ) && FeatureFlags.isEnabled( "featureShow_tutorialPages" );
            return showTutorial ? TutorialActivity.class : BuddyListActivity.class;

        default:
            // Every other ActivityKind yields null, so callers must handle a missing class.
            return null;
        }
    }
}
