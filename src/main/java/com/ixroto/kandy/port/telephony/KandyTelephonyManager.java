/*
 * Adapts Android's TelephonyManager to IKandyTelephony as a lazily created singleton. The
 * constructor looks up the system telephony service once and keeps it in mTelephonyManager. The
 * SIM, network, roaming and operator getters pass straight through to it, getMCC derives its value
 * from getNetworkOperator, and isInGSMCall reads the platform call state. Callers reach the object
 * only through getInstance, because the constructor is private.
 */
package com.ixroto.kandy.port.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

public class KandyTelephonyManager implements IKandyTelephony {

	private static final String TAG = KandyTelephonyManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static KandyTelephonyManager sInstance = null;
    private TelephonyManager mTelephonyManager = null;
    
    private KandyTelephonyManager() {
        // Dereferences Kandy's application context, so that context has to be available before the
        // first getInstance call.
        mTelephonyManager = (TelephonyManager) Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized KandyTelephonyManager getInstance() {
        if (sInstance == null) {
            sInstance = new KandyTelephonyManager();
        }
        return sInstance;
    }
    
    @Override
    public KandyPhoneType getPhoneType() {
        return null;
    }


    @Override
    public String getSimCountryIso() {
        return mTelephonyManager.getSimCountryIso();
    }


    @Override
    public String getSimSerialNumber() {
        return mTelephonyManager.getSimSerialNumber();
    }

    @Override
    public String getNetworkCountryIso() {
        return mTelephonyManager.getNetworkCountryIso();
    }


    @Override
    public boolean isNetworkRoaming() {
        return mTelephonyManager.isNetworkRoaming();
    }


    @Override
    public String getNetworkOperator() {
        return mTelephonyManager.getNetworkOperator();
    }


    @Override
    public String getNetworkOperatorName() {
        return mTelephonyManager.getNetworkOperatorName();
    }


    @Override
    public String getWifiMacAddress() {
        return null;
    }


    @Override
    public void startCallStateChangedListener(final KandyonCallStateChangedListener listener) throws IllegalArgumentException {
    }


    @Override
    public void stopCallStateChangedListener(final KandyonCallStateChangedListener listener)
            throws IllegalArgumentException {
    }


    @Override
    public void call(String phoneNumber) throws IllegalArgumentException {
    }


    @Override
    public void dial(String phoneNumber) throws IllegalArgumentException {
    }

    @Override
    public KandyGSMCallState getCallState() {
        return null;
    }

    @Override
    public boolean isInGSMCall() {
        // True only while the platform reports off hook; ringing or idle yields false.
        return mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    @Override
    public String getMCC() {
        // Stays null when the operator string is null, empty or too short.
        String mcc = null;
        String networkOperator = getNetworkOperator();
        if (networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
            try {
                // The first three characters are the MCC, so operator "310260" gives "310"; a
                // shorter string such as "31" throws here, is logged, and null is returned.
                mcc = networkOperator.substring(0, 3);
            }
            catch (StringIndexOutOfBoundsException e) {
                KandyLog.e(TAG, "getMCC:  " + e.getLocalizedMessage(), e);
            }
        }
        return mcc;
    }

}
