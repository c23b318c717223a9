/*
 * Reports that logging in to a service failed. The service is decoded from the extra string in
 * setExtra, and its details are fetched from the group manager. Label and description both fill
 * the service_login_failed format with that service's display name. The intent leads to a
 * self-care web screen for one service and to the SIP subscription screen for all others, while
 * open itself does nothing.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.TeltelinApplication;
import com.teltelin.DrawableRes;
import com.teltelin.Service2;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.SelfCareWebActivity;
import com.tortanor.ui.SipSubscribeActivity;

public final class ServiceLoginFailureEvent extends TeltelinEvent
{
    private TServiceId service;
    private Service2 serviceInfo; 
    
    public final TServiceId getService()
    {
        return service;
    }
    
    @Override
    public final void setExtra(String extra) 
    {
        super.setExtra(extra);
        // The extra must be the service id as a decimal number in the byte range -128 to 127;
        // otherwise parseByte throws NumberFormatException.
        service = TServiceId.fromValue(Byte.parseByte(extra));
        serviceInfo = TeltelinApplication.getInstance().getGroupManager().getService(service);
        Logger.info("ServiceLoginFailureEvent:setExtra mService=" + service + " extra=" + extra);
    }

    @Override
    public final EventType getEventType()
    {
        return EventType.FAILED_TO_LOGIN_TO_SERVICE;
    }

    @Override
    public final void open(BaseTeltelinActivity activity) 
    {
    
    }

    @Override
    public final int getCount()
    {
        return 1;
    }


    @Override
    public final String getDescription()
    {
        String desc = resources.getString(Strings.service_login_failed);
        
        // The service info is looked up again if it was not found earlier, and it is kept once
        // found. Until then the word "service" stands in for a display name.
        if (serviceInfo == null)
        {
            serviceInfo = TeltelinApplication.getInstance().getGroupManager().getService(service);
        }
        
        if (serviceInfo == null)
        {
            desc = String.format(desc, "service");
        }
        else
        {
            desc = String.format(desc, serviceInfo.getDisplayName());
        }
        
        return desc;
    }

    @Override
    public final int getIcon()
    {
        return DrawableRes.ic_notification;
    }

    @Override
    public final Intent getIntent()
    {
        Intent intent = null;
        // Only EfringOut leads to SelfCareWebActivity. Every other service, and a null one, leads
        // to SipSubscribeActivity; both intents use CLEAR_TOP.
        if (service != null && service.equals(TServiceId.EfringOut))
        {
            intent = new Intent(TeltelinApplication.getInstance().getAppContext(), 
                    SelfCareWebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else
        {
            intent = new Intent(TeltelinApplication.getInstance().getAppContext(), 
                    SipSubscribeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public final String getLabel()
    {
        String label = resources.getString(Strings.service_login_failed);
        // Builds the same text as getDescription, with the same lazy lookup and fallback.
        if (serviceInfo == null)
        {
            serviceInfo = TeltelinApplication.getInstance().getGroupManager().getService(service);
        }
        if (serviceInfo == null)
        {
            label = String.format(label, "service");
        }
        else
        {
            label = String.format(label, serviceInfo.getDisplayName());
        }
        return label;
    }

    @Override
    public final String getName()
    {
        return null;
    }

    @Override
    public final boolean isSupported()
    {
        return false;
    }

    @Override
    public final String getAction()
    {
        return resources.getString(Strings.service_login_failed_action);
    }

    @Override
    public final String getData()
    {
        return resources.getString(Strings.service_login_failed_data);
    }
}
