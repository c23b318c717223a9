/*
 * Reads the current user or domain access token from the KandyCore session and wraps a token as
 * the "key" query parameter of a new HttpQuery.
 */
package com.ixroto.kandy.core.services.base;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.core.KandyCore;

public class KandyAccessTokenHelper {

    private static final String TAG = KandyAccessTokenHelper.class.getSimpleName();

    public enum KandyAccessTokenType {
        UNKNOWN,
        DOMAIN,
        USER
    }

    public static HttpQuery createQuery(String accessToken){

        HttpQuery qParams = new HttpQuery();
        // The token is sent under the query parameter name "key".
        qParams.add("key", accessToken);
        return qParams;
    }

    public static String getAccessToken(KandyAccessTokenType type){

        KandyLog.d(TAG, "getAccessToken: type: "+type);

        String accessToken = null;
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // type.
        switch (type) {
            case USER:
                // Reads through the singleton session on every call, so the token returned is
                // whichever one the session holds at that moment.
                accessToken = KandyCore.getInstance().getSession().getKandyUser().getAccessToken();
                break;
            case DOMAIN:
                accessToken = KandyCore.getInstance().getSession().getKandyDomain().getAccessToken();
                break;
            case UNKNOWN:
            default:
                // UNKNOWN is only logged and returns null, so callers must handle a null token.
                KandyLog.e(TAG, "getAccessToken:  unknown access token type");
                break;

        }
        return accessToken;
    }

}
