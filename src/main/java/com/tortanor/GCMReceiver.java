/*
 * Points the GCM library's broadcast receiver to GCMIntentService by returning that class's fully
 * qualified name.
 */
package com.tortanor;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver
{

@Override
protected String getGCMIntentServiceClassName(Context context)
{
    return "com.tortanor.GCMIntentService";
}

}
