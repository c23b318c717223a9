package com.ixroto.kandy.port.telephony;

public interface IKandyTelephony {

	void call(String phoneNumber) throws IllegalArgumentException;
	void dial(String phoneNumber) throws IllegalArgumentException;
	
    KandyPhoneType getPhoneType();
    
    /**
     * @return the ISO country code equivalent for the SIM provider's country
     * code or empty string if does not have a SIM
     */
    String getSimCountryIso();

    /**
     *@return MCC of the current registered network operator
     */
    String getMCC();

    String getSimSerialNumber();
    
    /**
     * Get ISO country code equivalent of the current registered operator's MCC
     * (Mobile Country Code).
     * 
     * @return the ISO country code equivalent or empty string if not available
     */
    String getNetworkCountryIso();

    /**
     * @return MCC and MNC of the current registered operator in string form.
     */
    String getNetworkOperator();
    
    /**
     * @return true if running in roaming mode.
     */
    boolean isNetworkRoaming();

    /**
     * @return Returns the alphabetic name of current registered operator.
     */
    String getNetworkOperatorName();
    
    String getWifiMacAddress();
    
    KandyGSMCallState getCallState();
    
    /**
     * True only while a call is active; a ringing or idle line gives false.
     */
    boolean isInGSMCall();
    
    void startCallStateChangedListener(KandyonCallStateChangedListener listener) throws IllegalArgumentException;
    void stopCallStateChangedListener(KandyonCallStateChangedListener listener)
            throws IllegalArgumentException;
    
    public enum KandyPhoneType {
        NONE, GSM, CDMA, SIP
    }
    
    /**
     * Values 0-2 match the numbering of Android's TelephonyManager call-state constants.
     * CALL_STATE_DIALLING (3) has no Android counterpart.
     */
    public enum KandyGSMCallState {
        CALL_STATE_IDLE(0),
        CALL_STATE_RINGING(1),
        CALL_STATE_OFFHOOK(2),
        CALL_STATE_DIALLING(3);
        
        private int value;
        
        KandyGSMCallState(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Generic listening context implementation for call state.
     * Application needs to implement this contexts to listen the call state
     * changed notification for specific number.
     */
    public static interface KandyonCallStateChangedListener {
        /**
         * Called with the new state and the number it applies to.
         */
        public void onCallStateChanged(KandyGSMCallState callState, String number);
    }
}
