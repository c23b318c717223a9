/*
 * Receives callbacks from the GCM library and relays push registration state to the server.
 * Registration sends an enable message carrying the API key and registration id through the push
 * connection manager. Unregistration and errors send a disable message with empty fields. Incoming
 * messages are handled under a partial wake lock, after the application is initialized.
 */
package com.tortanor;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.teltelin.TeltelinApplication;
import com.teltelin.PushMessageHandler;
import com.teltelin.logging.Logger;
import com.teltelin.comm.message.AndroidPushRegMessage;
import com.teltelin.config.FeatureFlags;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService
{

/**
 * Static so that a single lock is created lazily and reused for every message, with each acquire
 * paired with a release.
 */
private static PowerManager.WakeLock wakeLock  = null;

/**
 * Holds the last non-empty registration id and is reset to empty on unregistration.
 */
private static String registrationId = "";

public GCMIntentService()
{
    // The GCM sender id is read from FeatureFlags at construction time, so configuration must be
    // loaded first.
    super(FeatureFlags.getString("gcm_project_id"));
}

@Override
protected void onRegistered(Context context, String regId)
{
    // An empty id is ignored and leaves any earlier registrationId in place.
    if (regId.equals(""))
    {
        Logger.Logger.debug("GCM - onRegistered. Error - empty regId");
        return;
    }
    registrationId = regId;

    String gcmRegIdMessage = "GCM - onRegistered: " + regId;

    Logger.Logger.debug(gcmRegIdMessage);

    AndroidPushRegMessage devicePushRegistration = new AndroidPushRegMessage(true, FeatureFlags.getString("gcm_api_key"), registrationId);
    try
    {
        TeltelinApplication.getInstance().getConnectionManager().getPushConnectionManager().send(devicePushRegistration);
    }
    catch (IOException e1)
    {
        String errorMessage = "Error while trying to send Android Reg Message " + e1.toString();
        Logger.Logger.error(errorMessage);
        e1.printStackTrace();
    }
    catch (NullPointerException ne1)
    {
        String errorMessage = "Error while trying to send Android Reg Message " + ne1.toString();
        Logger.Logger.error(errorMessage);
        return;
    }
}


@Override
protected void onUnregistered(Context context, String regId)
{
    registrationId = "";
    Logger.Logger.debug("GCM - onUnregistered");
    // A false flag with empty key and id tells the server to stop pushing to this device.
    AndroidPushRegMessage devicePushRegistration = new AndroidPushRegMessage(false , "", "");
    try
    {
        TeltelinApplication.getInstance().getConnectionManager().getPushConnectionManager().send(devicePushRegistration);
    }
    catch (IOException e1)
    {
        String errorMessage = "Error while trying to send Android Reg Message " + e1.toString();
        Logger.Logger.error(errorMessage);
        e1.printStackTrace();
    }
}

@Override
protected void onMessage(Context context, Intent pushMessageIntent)
{
    if (null == wakeLock)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm wake lock");
    }
    wakeLock.acquire();

    Logger.Logger.debug("GCM (onMessage) - Teltelin client received a push event from server");

    // Handle the push message.
    PushMessageHandler msgHandler = new PushMessageHandler (context, pushMessageIntent);

    // The application is initialized before handling, since the handler may run when only this
    // service has woken the process.
    TeltelinApplication.getInstance().initializeApplication(context, false);
    if(TeltelinApplication.getInstance().getContentResolver() == null)
    {
        TeltelinApplication.getInstance().setContentResolver(this.getContentResolver());
    }

    if(!msgHandler.handle())
    {
        Logger.Logger.debug("GCM (onMessage) - Failed to handle push message from server");
    }
    else
    {
        Logger.Logger.debug("GCM (onMessage) - Push message from server handled successfully");
    }

    wakeLock.release();
}


@Override
protected void onError(Context context, String errorId)
{
    String receivedErrorMessage = "GCM - Received error: " + errorId;

    Logger.Logger.error(receivedErrorMessage);

    // An error is reported to the server the same way as an unregistration.
    AndroidPushRegMessage devicePushRegistration = new AndroidPushRegMessage(false , "", "");
    try
    {
        TeltelinApplication.getInstance().getConnectionManager().getPushConnectionManager().send(devicePushRegistration);
    }
    catch (IOException e1)
    {
        String errorMessage = "Error while trying to send Android Reg Message " + e1.toString();
        Logger.Logger.error(errorMessage);
        e1.printStackTrace();
    }
}

@Override
protected boolean onRecoverableError(Context context, String errorId)
{
    String receivedErrorMessage = "GCM - onRecoverableError: " + errorId;

    Logger.Logger.error(receivedErrorMessage);

    // Returning false stops the library from retrying after a recoverable error.
    return false;
}
}
