/*
 * Turns Android telephony call-state callbacks into GSM connected, disconnected and incoming
 * notifications on the given listener, passing along the call that was set by startToListenState.
 * mLastState filters out repeated reports, so each state change is forwarded only once.
 * startToListenState registers for call-state updates and seeds mLastState with the current state.
 * stopToListenState unregisters, clears the call and resets the state to idle.
 */
package com.ixroto.kandy.core.services.call.cb;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * This class is responsible for listen to the phone state and notify the KandyCallService about updates.<br>
 *
 */
public class GSMCallPhoneStateListener extends PhoneStateListener {

    private final static String TAG = GSMCallPhoneStateListener.class.getSimpleName();

    private KandyCallServiceNotificationListener mListener;
    private IKandyCall mCall;
    private TelephonyManager mTelManager;

    /**
     * Holds the last telephony state that was reported, and is compared with each callback so that
     * a state seen twice in a row is forwarded once.
     */
    private int mLastState;

    public GSMCallPhoneStateListener(Context pContext, KandyCallServiceNotificationListener pListener) {
        this.mListener             = pListener;
        this.mTelManager           = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        // Any state other than these three is ignored and leaves mLastState unchanged.
        switch(state){
        case TelephonyManager.CALL_STATE_IDLE:
            KandyLog.i(TAG, "GSM CALL STATE IDLE");
            // For example, IDLE arriving after OFFHOOK notifies a disconnect, while a second IDLE
            // in a row does nothing.
            if (mLastState != state){
                mLastState = state;
                this.mListener.onGSMCallDisconnected(mCall);
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            KandyLog.i(TAG, "GSM CALL STATE OFFHOOK");
            if (mLastState != state){
                mLastState = state;
                this.mListener.onGSMCallConnected(mCall);
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            KandyLog.i(TAG, "GSM CALL STATE RINGING");
            if (mLastState != state){
                mLastState = state;
                this.mListener.onGSMCallIncoming(mCall);
            }
            break;
        }
    }

    /**
     * Start the listening.
     * @param pCall - the call to listen to the state changed of.
     */
    public void startToListenState(IKandyCall pCall){
        this.mTelManager.listen(this,PhoneStateListener.LISTEN_CALL_STATE);
        // Seeding with the live state means only a later change is reported. For example, if the
        // phone is already off-hook, OFFHOOK callbacks are dropped until the state moves to IDLE
        // or RINGING.
        mLastState = this.mTelManager.getCallState();
        this.mCall = pCall;
    }

    /**
     * Stop the listening.
     */
    public void stopToListenState(){
        this.mTelManager.listen(this,PhoneStateListener.LISTEN_NONE);
        this.mCall = null;
        // The next startToListenState overwrites this value with the live state.
        mLastState = TelephonyManager.CALL_STATE_IDLE;
    }

}
