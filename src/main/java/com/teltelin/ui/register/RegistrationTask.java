package com.teltelin.ui.register;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.core.KandyCore;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

/**
 * Before registration, asks the services host which country the device is in (by its mobile
 * network) and keeps it as the default country of the registration screens
 */
public final class RegistrationTask {

	static final String COUNTRY_KEY = "COUNTRY_TWO_LETTER_CODE";

	public void execute() {
		KandyCore.getInstance().getServices().getLocationService().getCountryInfo(new KandyCountryInfoResponseListener() {
			@Override
			public void onRequestSuccess(IKandyAreaCode areaCode) {
				String country = areaCode.getCountryNameShort();
				Logger.info("RegistrationTask: country " + country);
				if (country != null && country.length() == 2) {
					TeltelinApplication.getInstance().getPreferences().edit().putString(COUNTRY_KEY, country).commit();
				}
			}

			@Override
			public void onRequestFailed(int errCode, String errMsg) {
				Logger.error("RegistrationTask: country unknown " + errCode + " " + errMsg);
			}
		});
	}
}
