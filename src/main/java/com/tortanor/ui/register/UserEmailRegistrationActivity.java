/*
 * Registration by email. The typed address becomes the user id and is sent with EMAIL activation.
 * The continue button is enabled only when the whole text matches EMAIL_ADDRESS_PATTERN. A country
 * selector is still wired up, and setCountryFlagAndCode fills in its flag and prefix.
 */
package com.tortanor.ui.register;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.comm.registration.ActivationMethod;
import com.teltelin.logging.Logger;

import java.util.regex.Pattern;

public class UserEmailRegistrationActivity extends BaseUserRegistrationActivity {
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout countryCodeLayout = (LinearLayout) findViewById(ViewIds.country_code_layout);
		CountrySelectClickListener onClickListener = new CountrySelectClickListener(this);
		countryCodeLayout.setOnClickListener(onClickListener);
	}

	@Override
	protected void setCountryFlagAndCode(String phonePrefix, String countryFlag) {
		ImageView countryFlagImage = (ImageView) findViewById(ViewIds.country_flag_image);
		TextView countryCodeTextView = (TextView) findViewById(ViewIds.country_prefix_text);
		Typeface tf = TeltelinApplication.getInstance().getTypeface(Strings.country_code_font);
		countryCodeTextView.setTypeface(tf);

		// resId stays 0 when there is no flag; getIdentifier also returns 0 for an unknown name,
		// and setImageResource(0) clears the image.
		int resId = 0;
		if (countryFlag != null) {
			try {
				// Locale.ROOT keeps the lowercase drawable name independent of the device
				// language, for example the dotted and dotless i in Turkish.
				resId = getResources().getIdentifier(countryFlag.toLowerCase(java.util.Locale.ROOT), "drawable", getPackageName());
			}
			catch (Resources.NotFoundException e) {
				Logger.error("UserEmailRegistrationActivity::setCountryFlagAndCode reource not found:" + phonePrefix + "," + countryFlag);
			}
		}

		countryFlagImage.setImageResource(resId);
		countryCodeTextView.setText("(+" + phonePrefix + ")");
	}

	@Override
	protected void sendRegistrationRequest() {
		mUserId = mUserIdEditText.getText().toString();

		sendRegistrationRequest(ActivationMethod.EMAIL);
	}

	@Override
	public boolean shouldEnableContinueButton() {
		// matches() requires the whole text to fit the pattern, not just a substring.
		return EMAIL_ADDRESS_PATTERN.matcher(mUserIdEditText.getText()).matches();
	}

}
