/*
 * Watches package broadcasts and acts only when the package is this app. It then sets an upgrade
 * flag in the application preferences and starts CallService with a request to connect.
 */
package com.tortanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

public class OnUpgradeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.Logger.verbose("OnUpgradeReceiver:onReceive " + intent);
        if (null == intent)
        {
            Logger.Logger.error("OnUpgradeReceiver:onReceive intent is null");
            return;
        }

        String packageName = null;
        Uri intentData = intent.getData();
        // Package broadcasts carry a package URI; without it the package cannot be identified, so
        // the broadcast is ignored.
        if (null == intentData)
        {
            Logger.Logger.error("OnUpgradeReceiver:onReceive intent data is null");
            return;
        }
        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
        packageName = intentData.getEncodedSchemeSpecificPart();

        Logger.Logger.verbose("OnUpgradeReceiver:onReceive package=" + packageName);
        // The comparison ignores case, and broadcasts about any other package do nothing.
        if (context.getPackageName().equalsIgnoreCase(packageName))
        {
            Logger.Logger.verbose("OnUpgradeReceiver:onReceive saving to perfs and starting service.");
            SharedPreferences perfs = TeltelinApplication.getInstance().getPreferences();
            SharedPreferences.Editor perfEditor = perfs.edit();
            perfEditor.putBoolean("upgrade_key", true);
            // The flag is written synchronously before the service starts, so the service can read
            // it.
            perfEditor.commit();

            Intent startServIntent = new Intent(context, CallService.class);
            // This extra makes CallService.onStart set connectRequested, so startup connects even
            // when featuredisable_connectOnServiceStart is on.
            startServIntent.putExtra("CONNECT_TO_SERVER", true);
            context.startService(startServIntent);
        }
    }

}
