/*
 * Describes a pinned, hidden event that stands for the application being in the running state. It
 * is marked unsupported and its open does nothing, so it is acted on only through the intent it
 * builds. Its label, action and data strings come from the shared resources, while its description
 * and name are null.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.TeltelinApplication;
import com.teltelin.DrawableRes;
import com.teltelin.Strings;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.SplashActivity;

public final class AppRunningEvent extends TeltelinEvent
{

    @Override
    public Intent getIntent()
    {
        // Built on the application context, so it does not depend on an activity. CLEAR_TOP brings
        // an existing SplashActivity forward and closes the activities above it in the task,
        // instead of stacking a new copy.
        Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), 
                                   SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getIcon()
    {
        return DrawableRes.ic_notification; 
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    @Override
    public EventType getEventType()
    {
        return EventType.TELTELIN_RUNNING;
    }
    
    @Override
    public boolean isSupported()
    {
        return false;
    }

    @Override
    public String getDescription()
    {
        return null;
    }
    
    @Override
    public String getLabel()
    {
        String label = resources.getString(Strings.app_running_label);
        return label;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public String getAction()
    {
        return resources.getString(Strings.app_running_action);
    }

    @Override
    public String getData() 
    {
        return resources.getString(Strings.app_running_data);
    }
    
    @Override
    public boolean isPinned()
    {
        return true;
    }

    @Override
    public void open(BaseTeltelinActivity activity)
    {
    
    }
    
    @Override
    public boolean isHidden()
    {
    	return true;
    }
}
