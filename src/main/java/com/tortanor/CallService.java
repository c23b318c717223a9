/*
 * Background service that brings the application up. onCreate loads the main configuration, fills
 * in the application context and content resolver if absent, initializes the Kandy SDK, may start
 * registration, and may watch the SMS provider. Each onStart records whether a connection was
 * asked for. While the application is NOT_STARTED, onStart also runs the startup on a low-priority
 * worker thread. The connectRequested field is shared between onStart and that thread and decides
 * whether startup connects or stops at DISCONNECTED.
 */
package com.tortanor;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.teltelin.AppState;
import com.teltelin.Configuration;
import com.teltelin.GroupService;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;
import com.teltelin.chat.SmsObserver;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.framework.ConfigurationStore;
import com.teltelin.config.ConfigKey;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.register.RegistrationTask;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.tortanor.ui.SplashActivity;

public class CallService extends Service
{
/**
 * Written by onStart on the main thread and read by the startup thread, hence volatile; once set
 * it stays true until a startup consumes it.
 */
volatile boolean connectRequested = false;

private SmsObserver smsObserver;

@Override
public void onCreate()
{
    Logger.Logger.debug("Callservice: On create");
    TeltelinApplication.getInstance().setBaseContext(getApplicationContext());
    ConfigurationStore configStore = ConfigurationStore.getInstance(ConfigKey.MAIN_CONFIGURATION);
    // Configuration is loaded first because FeatureFlags lookups below read from it.
    configStore.load(true, false);

    // The context and resolver are set only when missing, so an application already initialized
    // elsewhere keeps its own.
    if (TeltelinApplication.getInstance().getAppContext() == null)
    {
        TeltelinApplication.getInstance().initializeContextState(getApplicationContext());
    }

    if (TeltelinApplication.getInstance().getContentResolver() == null)
    {
        TeltelinApplication.getInstance().setContentResolver(getContentResolver());
    }

    SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();

    // Initialize the Kandy SDK with the domain API key and secret
    Logger.Logger.debug( CallService.class.getSimpleName() + ":runAuthorization:onSuccess():kandyAuth(): Init");
    String apiKey = FeatureFlags.getString("kandy_domain_api_key");
    String apiSecret = FeatureFlags.getString("kandy_domain_api_secret");
    
    // The SDK is initialized before GroupService starts listening.
    Kandy.initialize(getApplicationContext(), apiKey, apiSecret);
    GroupService.getInstance().listen();

    if (Configuration.debugMode) 
    {
        KandyLog.setLogPrefix("m2");
    }
    KandyLog.setLogLevel(5);                
    
    boolean userValidated = preferences.getBoolean("USER_VALIDATED", false);
    // Registration is attempted only for a user not yet validated, and only when both the country
    // recognizer flag and the wifi-only registration feature are on.
    if (!userValidated)
    {
        boolean useCountryRecognizer = FeatureFlags.isEnabled("featureEnable_countryRecognizerService");
        boolean wifiOnly = ConnectionManager.isFeatureAllowed("featureEnable_wifiOnlyOnRegistration");

        if ((useCountryRecognizer) && (wifiOnly) )
        {
            RegistrationTask task = new RegistrationTask();
            task.execute();
        }
    }
    
    if (FeatureFlags.isEnabled("featureEnable_listenAndAddNativeSMS") || FeatureFlags.isEnabled("featureEnable_listenAndAddOutgoingNativeSMS"))
    {
        Uri mSmsQueryUri = Uri.parse("content://sms");
        smsObserver = new SmsObserver(new Handler());
        this.getContentResolver().registerContentObserver(mSmsQueryUri, true, smsObserver);
    }
}

@Override
public IBinder onBind(Intent intent)
{
    return null;
}

@Override
public void onStart(Intent intent, int startId)
{
    Logger.Logger.debug("Callservice: onStart");
    // The intent may be null, for example when the system restarts the service, so extras are read
    // only from a real intent.
    final Bundle finalBundle = (intent != null) ? intent.getExtras() : null;
    if (null != finalBundle)
    {
        // OR keeps an earlier request alive: a later start without the key cannot cancel a pending
        // connect.
        connectRequested = connectRequested || finalBundle.containsKey("CONNECT_TO_SERVER");
        Logger.Logger.debug("CallService:onStart finalBundle.containsKey(CONNECT_TO_SERVER)=" + finalBundle.containsKey("CONNECT_TO_SERVER"));
    }
    else
    {
        Logger.Logger.debug("CallService:onStart finalBundle is null");
    }

    final Thread thread = new Thread(new Runnable()
    {
        public void run()
        {
            // Locking on the service serializes startup threads from repeated onStart calls; the
            // state is checked again inside the lock, so only the first thread that still sees
            // NOT_STARTED runs startup.
            synchronized (CallService.this)
            {
                if(TeltelinApplication.getInstance().getAppState() == AppState.NOT_STARTED)
                {
                    // Gives this worker thread a Looper, so that Handlers can be created on it.
                    Looper.prepare();
                    boolean appStarted = TeltelinApplication.getInstance().startApplication();

                    if(!appStarted)
                    {
                        // If startApplication fails, the thread exits without changing the state
                        // or clearing connectRequested.
                        return;
                    }
                    // The connect is skipped only when the flag is on and no start asked for a
                    // connection; otherwise the request is consumed and the full startup runs.
                    if (FeatureFlags.isEnabled("featuredisable_connectOnServiceStart") && !connectRequested)
                    {
                        Logger.Logger.debug("Callservice: onStart set back toDISCONNECTED");
                        TeltelinApplication.getInstance().setStateDirect(AppState.DISCONNECTED);
                    }
                    else
                    {
                        connectRequested = false;
                        Logger.Logger.debug("Callservice: onStart CONNECT_TO_SERVER");
                        TeltelinApplication.getInstance().runStartup();
                    }
                }
            }
        }
    });

    // Checked outside the lock so that no thread is created once the application has started; the
    // inner check still guards the race.
    if(TeltelinApplication.getInstance().getAppState() == AppState.NOT_STARTED)
    {
        Logger.Logger.debug("Callservice: application not started");
        thread.setName("Application init");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

    // Independent of startup progress: the splash screen opens at once when the intent asks for
    // it.
    if (finalBundle != null && finalBundle.containsKey("start_teltelin_app"))
    {
        Intent i = new Intent(CallService.this, SplashActivity.class);
        // Required because a service is not an activity and has no task to launch into.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}

@Override
public void onDestroy()
{
    Logger.Logger.debug("Callservice: onDestroy");
    // Unregisters only when onCreate registered an observer, and clears the field so a second call
    // does nothing.
    if (smsObserver != null)
    {
        getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
    }
}

}
