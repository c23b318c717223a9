/*
 * Reacts to a broadcast by starting CallService when auto start is on and a user name is saved.
 * After that check, and whether or not the service started, it marks the start preferences so that
 * the XML configuration is fetched again.
 */
package com.tortanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teltelin.logging.Logger;

public class BootLauncher extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final SharedPreferences prefs = context.getSharedPreferences("fringprefs", Context.MODE_PRIVATE);
        // A missing "autostart" entry counts as enabled.
        boolean autoLaunch = prefs.getBoolean("autostart", true);

        final SharedPreferences startPrefs = context.getSharedPreferences("TeltelinStart", Context.MODE_PRIVATE);
        final String username = startPrefs.getString("userName", "");
        // A user name that is absent or empty means no account is set up, so the service is not
        // started.
        boolean hasValidCredentials = (username != null && username.length() != 0);

        Logger.Logger.warn("Boot launch: auto start = " + autoLaunch + " Credentials=" + hasValidCredentials);

        if (autoLaunch && hasValidCredentials)
        {
            Intent bootLaunchIntent = new Intent(context, CallService.class);
            context.startService(bootLaunchIntent);
        }

        final SharedPreferences.Editor prefsEditor = startPrefs.edit();
        // Written on every broadcast, even when the service is not started, so the next start
        // forces a fresh configuration fetch.
        prefsEditor.putBoolean("xmlconf_force_fetch", true);
        prefsEditor.commit();
    }
}
