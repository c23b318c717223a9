package com.ixroto.kandy.core.services.signup.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.signup.model.KandyAccessTokenResponse;

/**
 * Shared by the domain-level and user-level token handlers to deliver the parsed token.
 */
public abstract class KandyAccessTokenResponseListner extends KandyBaseResponseListener {

    /**
     * This method was called on successful completion.
     * @param response The result Object
     */
    public abstract void onRequestSuccess(KandyAccessTokenResponse response);
}
