package com.ixroto.kandy.providers.spider.services;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * This SpidrLog class is an implementation of the SDK's LoggingInterface.
 *
 */

public class SpidrLog implements LoggingInterface{
    /**
     * To print the data with right level.
     *
     * @param level    Its level(Trace,Error..etc,.)
     * @param tag      It should be the class name.
     * @param bodyMsg  Message to print.
     */
    @Override
    public void log(Constants.LogLevel level, String tag, String bodyMsg) {
        // A null level throws NullPointerException here, since Java switches on an enum through
        // its ordinal.
        switch (level){
            case TRACE:
                // The "SPiDRSDK_" prefix keeps SDK messages apart from the app's own tags when
                // filtering logs.
                KandyLog.v("SPiDRSDK_" + tag, bodyMsg);
                break;
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, bodyMsg);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, bodyMsg);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, bodyMsg);
                break;
            // Any level not listed above falls back to debug output, so no SDK message is dropped.
            default:
                KandyLog.d("SPiDRSDK_" + tag, bodyMsg);
                break;
        }
    }

    /**
     * To print the data with right level.
     *
     * @param level    Its level(Trace,Error..etc,.)
     * @param tag      It should be the class name.
     * @param bodyMsg  Message to print.
     * @param ex       Exception data
     */
    @Override
    public void log(Constants.LogLevel level, String tag, String bodyMsg, Exception ex) {
        // Uses the same level mapping as the overload above, and passes the exception through to
        // be logged with the message.
        switch (level){
            case TRACE:
                KandyLog.v("SPiDRSDK_" + tag, bodyMsg, ex);
                break;
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, bodyMsg, ex);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, bodyMsg, ex);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, bodyMsg, ex);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + tag, bodyMsg, ex);
                break;
        }
    }
}
