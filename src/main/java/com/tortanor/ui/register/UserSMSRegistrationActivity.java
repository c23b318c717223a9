/*
 * Runs the phone-number entry screen of registration: it shows the country flag and dialing prefix
 * and wires the flag to the country picker listener. It also shows terms and privacy text, plus a
 * debug banner when logging or error reporting is on. When an intent arrives with a phone number
 * extra, in onCreate or onNewIntent, the saved registration fields are loaded from its extras.
 * Outside the landline and mobile flow, that same intent makes the screen fill in the number and
 * send the registration request again. onPause strips the number extra, so the same intent does
 * not trigger another automatic resend.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import com.teltelin.AppState;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;

public class UserSMSRegistrationActivity extends BaseUserRegistrationActivity
{
    @Override
    protected void onNewIntent(Intent newValIntent)
    {
        super.onNewIntent(newValIntent);
        // Order matters: fields load from the new intent first, the flag and prefix are redrawn
        // from them, and only then may the number be resent.
        handleResendingCode(newValIntent);
        findViewById(ViewIds.countrySelectFlag);
        setCountryFlagAndCode(mCountryPrefixCode, mCountryTwoLetersCode);
        handlePostResendingCode(newValIntent);
    }

    @Override
    protected void onPause()
    {
        // Removing the extra before pausing means a later onCreate with this intent finds no
        // number and does not resend.
        getIntent().removeExtra("USER_PHONE_NMBER");
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleResendingCode(getIntent());
        
        ImageView imageView = (ImageView)findViewById(ViewIds.countrySelectFlag);
        imageView.setOnClickListener(new CountrySelectClickListener(this));
        setCountryFlagAndCode(mCountryPrefixCode, mCountryTwoLetersCode);
        
        // The banner appears if either logging or error reporting is enabled.
        if (FeatureFlags.isLoggingEnabled() || FeatureFlags.isErrorReportingEnabled())
        {
            TextView debug = (TextView)findViewById(ViewIds.debugBanner);
            debug.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typefaceName));
            debug.setVisibility(View.VISIBLE);
            debug.setText("Not for production!!!\nLOG=" + FeatureFlags.isLoggingEnabled() + " ErorrReports=" + FeatureFlags.isErrorReportingEnabled());
        }
        
        TextView termsAndConditionsList = (TextView)findViewById(ViewIds.termsText);
        termsAndConditionsList.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typefaceName));
        termsAndConditionsList.setText(getText(Strings.termsAndConditionsText));
        
        // The separate terms and privacy links are set up only when the flag is on. The main terms
        // text always gets a link movement method.
        if (FeatureFlags.isEnabled(FeatureFlags.TERMS_CONDITIONS_FLAG))
        {
            setupTermsAndConditionsLink();
        }
        
        // LinkMovementMethod makes the link spans in the text tappable instead of static.
        termsAndConditionsList.setMovementMethod(LinkMovementMethod.getInstance()); 
        
        handlePostResendingCode(getIntent());
        termsAndConditionsList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_PRIVACY_POLICY);
            }
        });
    }

    private void setupTermsAndConditionsLink()
    {
        String privacyUrl = FeatureFlags.getString("url_privacy");
        String legalTermsUrl = FeatureFlags.getString("url_legalTerms");
        CharSequence termsLabel = getText(Strings.termsLinkLabel);
        // Each anchor wraps a configured URL and a localized label. Html.fromHtml turns it into a
        // clickable link span.
        String privacyAnchor = "<a href=\"" + privacyUrl + "\">" + getText(Strings.privacyLinkLabel) + "</a>";
        String termsAnchor = "<a href=\"" + legalTermsUrl + "\">" + termsLabel + "</a>";       
        TextView privacyLink = (TextView) findViewById(ViewIds.privacyLink);
        TextView termsLink = (TextView) findViewById(ViewIds.termsLink);
        
        privacyLink.setText(Html.fromHtml(privacyAnchor));
        termsLink.setText(Html.fromHtml(termsAnchor));
        termsLink.setMovementMethod(LinkMovementMethod.getInstance()); 
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void handlePostResendingCode(Intent intent)
    {
        // Skipped in the landline and mobile flow. Otherwise it needs non-null extras that contain
        // the phone number.
        if (!FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile") && intent.getExtras() != null && intent.getExtras().getString("USER_PHONE_NMBER") != null)
        {
            // Puts the number into the input field first, then sends the request.
            mUserIdEditText.setText(mUserPhoneNumber);
            sendRegistrationRequest();
        }
    }

    private void handleResendingCode(Intent intent)
    {
        if (intent.getExtras() != null && intent.getExtras().getString("USER_PHONE_NMBER") != null)
        {
            // Extras missing from the intent leave the fields as null, and CREATE_DATE as 0 from
            // getLong's default.
            mUserId = intent.getExtras().getString("USER_ID");
            mUserPhoneNumber = intent.getExtras().getString("USER_PHONE_NMBER");
            mUserInternationalPrefix = intent.getExtras().getString("COUNTRY_CODE");
            // A null or empty prefix keeps the current country prefix.
            if (!TextUtils.isEmpty(mUserInternationalPrefix))
            {
                mCountryPrefixCode = mUserInternationalPrefix;
            }
            mCountryTwoLetersCode = intent.getExtras().getString("COUNTRY_TWO_LETTER_CODE");
            mDeviceId = intent.getExtras().getString("DEVICE_ID");
            mDeviceName = intent.getExtras().getString("DEVICE_NAME");
            mCreateDate = intent.getExtras().getLong("CREATE_DATE");
        }
    }

    @Override
    protected void setCountryFlagAndCode(String countryPrefixCode, String countryTwoLetersCode)
    {
        ImageView imageView = (ImageView)findViewById(ViewIds.countrySelectFlag);
        TextView countryCodeTxt = (TextView)findViewById(ViewIds.countryPrefixText);
        countryCodeTxt.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typefaceName));
        
        // An empty prefix keeps whatever text is already shown and logs a warning.
        if (!TextUtils.isEmpty(countryPrefixCode))
        {
            countryCodeTxt.setText("(+" + countryPrefixCode + ")");
        }
        
        else
        {
            Logger.warn("UserSMSRegistrationActivity:setCountryFlagAndCode phonePrefix is empty");
        }
        
        int id = 0;
        if (countryTwoLetersCode != null)
        {
            try
            {
                // Same lookup as on the no-code screen: the lowercased code must name a drawable,
                // otherwise id stays 0 and the default flag is used.
                id = getResources().getIdentifier(countryTwoLetersCode.toLowerCase(Locale.ROOT), "drawable", getPackageName());
            }
            
            catch (android.content.res.Resources.NotFoundException ex)
            {
                Logger.error("UserSMSRegistrationActivity::setCountryFlagAndCode reource not found:" + countryPrefixCode + "," + countryTwoLetersCode);
            }
            
        }
        
        imageView.setImageResource(id == 0 ? DrawableRes.defaultFlag : id);

    }

    @Override
    public void onApplicationStateChanged(AppState state)
    {
        super.onApplicationStateChanged(state);
        handleApplicationState(state);
    }

    private void handleApplicationState(AppState state)
    {
        // Posts the dialog cleanup to the UI thread, so the progress dialog is only touched there
        // whichever thread reported the state change.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                clearProgressDialog();
            }
        });
    }
}
