package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.impl.utilities.Config;

public class RequestAdapterFactory
{
    /**
     * A null or "none" kandyVersion selects SPiDR, and any other value selects Kandy.
     */
    public static RequestAdapter createRequestAdapter()
    {
        // If kandy version exists, kandy request should be created.
        if (Config.kandyVersion != null && !Config.kandyVersion.equals("none"))
        {
            return new KandyRequestAdapter();
        }

        // SPiDR request adapter for default
        return new SPiDRRequestAdapter();
    }
}
