package com.ixroto.mobile.impl.utilities;

import android.content.Context;

/**
 * This class contains globals maintain the application to work
 * <p/>
 * As this is android SDK this class wll maintain the Android Context.
 * 
 * 
 */
public class Globals {

    /**
     * The main Context of the SDK
     */
    public static Context applicationContext;

}
