/*
 * Reports the device's location to the server and looks up country information for the current
 * network. reportLocation validates the location parameters, then the user token and the session
 * device ID, and posts the parameters' JSON to devices/location. getCountryCode instead
 * authenticates with the session domain's API key and adds the mobile country code when telephony
 * provides one. Its response is parsed by KandyCountryCodeResponseHandler into an IKandyAreaCode,
 * and a wrapper listener logs the result before forwarding it. A single lazily created instance is
 * shared.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.location.KandyBaseLocationCoreService;
import com.ixroto.kandy.core.services.location.cb.KandyCountryCodeResponseHandler;
import com.ixroto.kandy.port.telephony.KandyTelephonyManager;

import org.json.JSONObject;

public class KandyLocationCoreService extends KandyBaseLocationCoreService {

	private final static String TAG = KandyLocationCoreService.class
			.getSimpleName();

	private static KandyLocationCoreService sInstance = null;

	private KandyLocationCoreService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers share one instance.
	 */
	public synchronized static KandyLocationCoreService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyLocationCoreService();
		}
		return sInstance;
	}

	@Override
	public String getBaseURL() {
		return KandyGlobalSettings.getInstance().getKandyHostURL();
	}

	private String getReportLocationPath() {
		return KandyConfig.KANDY_REST_API_VERSION + "/devices/location";
	}

	private String getCountryCodePath() {
		return KandyConfig.KANDY_REST_API_VERSION + "/domains/countrycodes";
	}

	/**
	 * The five parameter checks run in order and stop at the first null, each reporting 511. For
	 * example, with both the location and the status null, only "invalid location" is reported.
	 */
	@Override
	public void reportLocation(KandyLocationParams locationParams,
			KandyResponseListener listener) {
		if (locationParams == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location parmas");
			if (listener != null)
				listener.onRequestFailed(511,
						" invalid location parmas");
			return;
		}
		if (locationParams.getLocation() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location");
			if (listener != null)
				listener.onRequestFailed(511,
						"invalid location");
			return;
		}
		if (locationParams.getLocationStatus() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid location status");
			if (listener != null)
				listener.onRequestFailed(511,
						"invalid location status");
			return;
		}
		if (locationParams.getCountryNameShort() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid country name short");
			if (listener != null)
				listener.onRequestFailed(511,
						"invalid country name short");
			return;
		}
		if (locationParams.getCountryNameLong() == null) {
			KandyLog.e(TAG, "reportLocation:  invalid country name long");
			if (listener != null)
				listener.onRequestFailed(511,
						"invalid country name long");
			return;
		}

		// Token and device checks come after parameter validation, so a bad parameter object is
		// reported as 511 even when the user is not signed in.
		String accessToken = KandyAccessTokenHelper
				.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "reportLocation:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}

		String deviceId = KandyCore.getInstance().getSession().getKandyUser()
				.getKandyDeviceId();
		if (deviceId == null) {
			KandyLog.e(TAG, "reportLocation:  invalid device ID");
			if (listener != null)
				listener.onRequestFailed(501, "invalid device ID");
			return;
		}

		// The query holds the token and device_id, while the location data travels as the JSON
		// body of the POST.
		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		query.add("device_id", deviceId);
		JSONObject params = locationParams.toJSON();

		HttpRequestHelper.postAsync(getBaseURL(), getReportLocationPath(),
				query, params, new KandyResponseHandler(listener));
	}

	/**
	 * No user token or device ID is needed here, so this can run with only the domain configured.
	 */
	@Override
	public void getCountryCode(final KandyCountryInfoResponseListener listener) {

		KandyLog.d(TAG, "getCountryCode: listener: " + listener);

		// the domain key instead of the user's access token
		String accessToken = KandyCore.getInstance().getSession().getKandyDomain().getApiKey();
		// A missing domain key reports 510, the same code used elsewhere for a missing user token.
		if (accessToken == null) {
			KandyLog.e(TAG, "getCountryCode:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}		

		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		// When no MCC is available, the parameter is left out and the request still goes out
		// without it.
		String MCC = KandyTelephonyManager.getInstance().getMCC();
		if (MCC != null) {
			query.add("MCC", MCC);
		}

		// The wrapper logs every result; with a null caller listener, the lookup still runs and
		// its outcome appears only in the log.
		HttpRequestHelper.getAsync(getBaseURL(), getCountryCodePath(), query,
				null, new KandyCountryCodeResponseHandler(
						new KandyCountryInfoResponseListener() {

							@Override
							public void onRequestFailed(int responseCode,
									String err) {

								KandyLog.e(TAG,
										"onRequestFailed: responseCode: "
												+ responseCode + " err: " + err);

								if (listener != null)
									listener.onRequestFailed(responseCode, err);
							}

							@Override
							public void onRequestSuccess(IKandyAreaCode response) {

								KandyLog.d(TAG, "onRequestSuccess: response: "
										+ response);

								if (listener != null)
									listener.onRequestSuccess(response);
							}
						}));

	}

}
