/*
 * Fetches last-seen presence for a list of call records from the server. retrievePresence with
 * records collects each record's URI into a JSON array, sends it with the user token and a client
 * timestamp as query parameters, and issues a GET on users/presence/last_seen through
 * requestLastSeen. KandyPresenceResponseHandler turns the reply into calls on the caller's
 * presence listener. One lazily created instance is shared through getInstance.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.presence.KandyBasePresenceCoreService;
import com.ixroto.kandy.core.services.presence.cb.KandyPresenceResponseHandler;
import com.ixroto.kandy.core.services.presence.model.KandyPresenceState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KandyPresenceCoreService extends KandyBasePresenceCoreService {
  
	
	private final static String TAG = KandyPresenceCoreService.class
			.getSimpleName();

	private static KandyPresenceCoreService mInstance;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static KandyPresenceCoreService getInstance() {
		if (mInstance == null) {
			mInstance = new KandyPresenceCoreService();
		}
		return mInstance;
	}
	
		
	@Override
	public String getBaseURL() {
		return KandyGlobalSettings.getInstance().getKandyHostURL();
	}

	public String getPath() {
		return KandyConfig.KANDY_REST_API_VERSION + "/users/presence/last_seen";
	}

	/**
	 * The params object is passed through as the request body argument of the GET; the only caller
	 * here passes null.
	 */
	private void requestLastSeen(final String baseURL, final String path,
			final HttpQuery query, final JSONObject params,
			KandyPresenceResponseListener listener) {
		HttpRequestHelper.getAsync(baseURL, path, query, params, 
				new KandyPresenceResponseHandler(listener));
		
			}

	@Override
	public void retrievePresence(String contact, KandyResponseListener listener) {
		
	}
	

	@Override
	public void retrievePresence(List<String> contactList, KandyResponseListener listener) {
		
	}

	
	/**
	 * A null list reports 50000 and a missing token reports 510, both without a network call. An
	 * empty list is not rejected and is sent as "[]".
	 */
	@Override
	public void retrievePresence(ArrayList<KandyRecord> recordList,
			KandyPresenceResponseListener responseListener) {
		if(recordList==null){
			if(responseListener!=null){
				responseListener.onRequestFailed(50000, "Parameter - records is null");
	        }
	        return;
	    }
	    String accessToken = KandyAccessTokenHelper
				.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
	    if (accessToken == null) {
			KandyLog.e(TAG, "retrievePresence:  invalid accessToken");
			if (responseListener != null)
				responseListener.onRequestFailed(510,
						"Invalid access token");
			return;
		}
		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);

		// The timestamp is the current epoch time in milliseconds, for example "1700000000000".
		String timestamp = Long.toString(System.currentTimeMillis());
		query.add("client_timestamp", timestamp);

		// Records with URIs u1 and u2 yield the query value ["u1","u2"], in list order.
		JSONArray jsonarray = new JSONArray();
		for (int i = 0; i < recordList.size(); i++) {
			String userName = recordList.get(i).getUri();
			jsonarray.put(userName);
		}
		String testts = jsonarray.toString();
		query.add("users", testts);
		requestLastSeen(getBaseURL(), getPath(), query, null, responseListener);
	}

	@Override
	public void startWatch(List<String> contactList, KandyResponseListener listener) {
		
	}

	@Override
	public void stopWatch(List<String> contactList, KandyResponseListener listener) {
		
	}

	@Override
	public void changePresenceStatus(KandyPresenceState presenceState,
			String strNote) throws Exception {
		
	}

}
