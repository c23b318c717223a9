/*
 * Lists the signed-in user's device profiles and updates the current device's profile on the
 * server, both under the users/devices path. The list request sends only the user token and is
 * parsed by KandyDeviceProfileResponseHandler. The update checks its parameters, token and device
 * ID in turn. It then overwrites the name and family on the caller's parameter object with values
 * from KandyDeviceManager and PUTs the resulting JSON to users/devices/device. A single
 * synchronized, lazily created instance is shared.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.profile.KandyBaseProfileCoreService;
import com.ixroto.kandy.core.services.profile.cb.KandyDeviceProfileResponseHandler;
import com.ixroto.kandy.port.device.IKandyDeviceInfo;
import com.ixroto.kandy.port.device.KandyDeviceManager;

import org.json.JSONObject;

public class KandyProfileCoreService extends KandyBaseProfileCoreService{

	private final static String TAG = KandyProfileCoreService.class
			.getSimpleName();

	private static KandyProfileCoreService sInstance = null;

	private KandyProfileCoreService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	public synchronized static KandyProfileCoreService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyProfileCoreService();
		}
		return sInstance;
	}

	@Override
	public String getBaseURL() {
		return KandyGlobalSettings.getInstance().getKandyHostURL();
	}

	private String getProfilePath(){
		return KandyConfig.KANDY_REST_API_VERSION + "/users/devices";
	}
	
	/**
	 * Listing uses the base path as is, for example "<version>/users/devices", while updates
	 * append "/device".
	 */
	private String getUserDeviceProfilesPath() {
		return getProfilePath();
	}

	private String getUpdateDeviceProfilePath(){
		return getProfilePath() + "/device";
	}

	
	@Override
	public void getUserDeviceProfiles(KandyDeviceProfileResponseListener listener) {
		
		String accessToken = KandyAccessTokenHelper.
					getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
	
		// The token is null at this point, so the message reads "invalid access token: null".
		if (accessToken == null) {
				if (listener != null)
					listener.onRequestFailed(510, "invalid access token: " + accessToken);
				return;
		}

		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);

		HttpRequestHelper.getAsync(getBaseURL(), getUserDeviceProfilesPath(), query, null,
				new KandyDeviceProfileResponseHandler(listener));		
		

	}

	@Override
	public void updateDeviceProfile(KandyDeviceProfileParams deviceProfileparams,
			KandyResponseListener listener) {
		
		// Checks run in order: null params (501), then token (510), then device ID (501). The same
		// code 501 therefore covers two different causes, and only the message tells them apart.
		if (deviceProfileparams == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid KandyDeviceProfileParams");
			if (listener != null)
				listener.onRequestFailed(501, "invalid KandyDeviceProfileParams");
			return;
		}

		String accessToken = KandyAccessTokenHelper.
				getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
		
		if (accessToken == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token: " + accessToken);
			return;
		}

		String deviceId = KandyCore.getInstance().getSession().getKandyUser()
				.getKandyDeviceId();
		if (deviceId == null) {
			KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
			if (listener != null)
				listener.onRequestFailed(501, "invalid device ID");
			return;
		}

		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		// device_id selects which of the user's devices the PUT updates.
		query.add("device_id", deviceId);
		
		IKandyDeviceInfo deviceInfo = KandyDeviceManager.getInstance().getDeviceInfo();

		// The caller's object is modified in place, so any name or family it carried is replaced
		// with the local device's name and its OS.
		deviceProfileparams.setDeviceName(deviceInfo.getDeviceName());
		deviceProfileparams.setDeviceFamily(deviceInfo.getOS());
		
		// Serialization happens after the setters, so the body always carries the device-derived
		// name and family.
		JSONObject params = deviceProfileparams.toJSON();

		// KandyResponseHandler reports only success or failure; no profile data comes back to the
		// caller.
		HttpRequestHelper.putAsync(getBaseURL(), getUpdateDeviceProfilePath(),
				query, params, new KandyResponseHandler(listener));
	}

}
