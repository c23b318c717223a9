/*
 * Handles each incoming intent on the IntentService worker thread, one at a time. It asks the
 * application's DeviceConfigurationManager to refresh the configuration, but only when
 * ConnectionManager reports the network as usable. A missing application or manager is logged and
 * the intent is dropped.
 */
package com.tortanor;

import android.app.IntentService;
import android.content.Intent;

import com.teltelin.DeviceConfigurationManager;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;
import com.teltelin.comm.ConnectionManager;

public class DeviceConfigurationService extends IntentService
{

public DeviceConfigurationService()
{
    // Names the worker thread.
    super("DeviceConfiguration");
}

@Override
protected void onHandleIntent(Intent intent)
{
    Logger.Logger.verbose("DeviceConfigurationService:onHandleIntent intent=" + intent.toString());
    TeltelinApplication app = TeltelinApplication.getInstance();
    if (null != app)
    {
        DeviceConfigurationManager deviceConfigMgr = app.getContactsSyncManager();
        if (null != deviceConfigMgr)
        {
            // Whatever isNetworkUsable reports is taken as wifi; when it is false the refresh is
            // skipped, with no retry from this service.
            boolean isWifiConnected = ConnectionManager.isNetworkUsable();

            //need to refresh the configuration
            if (isWifiConnected)
        	{
        		deviceConfigMgr.refreshConfiguration();
            }
            else
            {
                Logger.Logger.verbose("DeviceConfigurationService:onHandleIntent - refreshConfiguration() not done because of WIFI only");
            }
        }
        else
        {
            Logger.Logger.warn("DeviceConfigurationService:onHandleIntent null DeviceConfigurationManager");
        }
    }
    else
    {
        Logger.Logger.warn("DeviceConfigurationService:onHandleIntent null Application");
    }
}

}
