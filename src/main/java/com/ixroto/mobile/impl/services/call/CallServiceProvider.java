package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

public class CallServiceProvider {

    private static final String TAG = "CallServiceFactory";

    /**
     * Returns the call service matching the configured login type,
     * or {@code null} if the login type is not supported.
     */
    public static CallServiceBase createCallService() {

        CallServiceBase callServiceBase = null;

        // Anonymous login gets CallMeService and normal login gets CallService. Both are
        // singletons, so repeated calls return the same object. Any other login type logs an error
        // and returns null.
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            callServiceBase = CallMeService.getInstance();

        } else if (Config.loginType == Constants.LoginType.NORMAL) {
            callServiceBase = CallService.getInstance();
        } else {
            LogManager.log(LogLevel.ERROR, TAG, "Unsupported LoginType");
        }

        return callServiceBase;
    }

}
