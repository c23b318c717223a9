package com.teltelin.chat.input.phone;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.session.Country;
import com.teltelin.session.CountryTable;

import java.util.Locale;

/**
 * Shows a number typed for registration in the grouping of its country; the country comes from
 * the text of the country code view ("+44" or "44") and the number is cut to maxLength digits
 */
public final class PhoneFormatHelper {

	private PhoneFormatHelper() {
	}

	public static void applyFormatting(TextView numberView, TextView countryCodeView, int maxLength, Context context) {
		String digits = PhoneNumberUtils.stripSeparators(numberView.getText().toString());
		if (digits.length() > maxLength) {
			digits = digits.substring(0, maxLength);
		}
		String prefix = countryCodeView == null ? "" : countryCodeView.getText().toString().replaceAll("[^0-9]", "");
		String region = regionOf(prefix);
		String formatted = region == null ? null : PhoneNumberUtils.formatNumber(digits, region);
		numberView.setText(formatted != null ? formatted : digits);
	}

	/** The region whose calling code is prefix, or null */
	static String regionOf(String prefix) {
		if (prefix.length() == 0) {
			return null;
		}
		CountryTable table = (CountryTable) TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY");
		Country country = table.findCountryByNumber(prefix);
		return country == null || country.getTwoLetterCode() == null ? null : country.getTwoLetterCode().toUpperCase(Locale.US);
	}
}
