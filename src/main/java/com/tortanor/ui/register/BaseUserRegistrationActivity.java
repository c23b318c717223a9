/*
 * Runs the registration screen, or closes it at once when the stored USER_VALIDATED flag is true.
 * Otherwise onCreate styles the texts, loads the country from preferences, and wires the continue
 * button, the keyboard action and the text watcher. Text changes go through onAfterTextChanged and
 * shouldEnableContinueButton, which turn the continue button on or off. Both submit paths run the
 * forbidden-country check before sendRegistrationRequest copies the typed text into mUserId and
 * calls the superclass. The country is shared through the COUNTRY_TWO_LETTER_CODE and
 * COUNTRY_PHONE_PREFIX preferences: onCountryPicked writes them, and this activity's own
 * preference listener reads them back and redraws the flag through the abstract
 * setCountryFlagAndCode.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.session.CountryTable;
import com.teltelin.ui.CountryAdapter;
import com.teltelin.ui.CountryItem;
import com.teltelin.ui.Dialogs;
import com.tortanor.AdminSettingsActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base activity for the user registration. The screen closes itself once the user
 * is validated; until then the back key only moves the task to the background.
 *
 */
public abstract class BaseUserRegistrationActivity extends BaseUserRegistrationDialogActivity implements OnSharedPreferenceChangeListener, AfterTextChangedListener {

    EditText mUserIdEditText;
    TextView mUserCodeHintText;
    Button mBtnContinue;
    private String mCountryTwoLetterCode;
    ImageView mBtnCountryCodeBg;
    ImageView mBtnCountryCode;

    /**
     * Dialog id handled by onCreateDialog to build the country picker; every other id is passed to
     * the superclass.
     */
    private final int COUNTRIES_DIALOG = 2017;


    /**
     * Picks the concrete registration activity by feature flag: the landline-and-mobile flow when
     * registration_flowWithLandlineAndMobile is enabled, otherwise the SMS user flow.
     */
    public static Class getRegisterClass() {
        if(FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")){
            return LandlineSMSRegistrationActivity.class;
        }
        else{
            return UserSMSRegistrationActivity.class;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView( LayoutIds.user_registration );
    	
        SharedPreferences settings = TeltelinApplication.getInstance().getPreferences();
        // Defaults to false, so a missing flag keeps the user on this screen.
        boolean validated = settings.getBoolean( "USER_VALIDATED", false );
        
        if( validated ) {
            // finish() does not end onCreate early; the log line still runs, but all view setup is
            // in the else branch and is skipped.
            finish();
            Logger.Logger.log("BaseUserRegistrationActivity:onCreate closing since we are already registerd" );
        }
        else {
        	hideActionbarActions();
        	
        	Typeface tf = TeltelinApplication.getInstance().getTypeface(Strings.font_title);
        	
        	TextView headerText = (TextView) findViewById( ViewIds.registration_title );
        	headerText.setTypeface(tf);

            tf = TeltelinApplication.getInstance().getTypeface( Strings.font_text );

            headerText = (TextView) findViewById( ViewIds.registration_text_1 );
            headerText.setTypeface( tf);

            headerText = (TextView) findViewById( ViewIds.registration_text_2 );
            headerText.setTypeface( tf);

            headerText = (TextView) findViewById( ViewIds.registration_text_3 );
            headerText.setTypeface( tf);

            headerText = (TextView) findViewById( ViewIds.registration_text_4 );
            headerText.setTypeface( tf);

            // A stored country takes precedence; the feature-flag default country is used only
            // when the preference is absent. The prefix is then derived from that code through
            // CountryTable.
            mCountryTwoLetersCode = settings.getString("COUNTRY_TWO_LETTER_CODE", FeatureFlags.getString("registration_defaultCountry"));
            mCountryPrefixCode = CountryTable.getCountryPrefix(mCountryTwoLetersCode);
            // Writes only the prefix, so COUNTRY_PHONE_PREFIX matches the code just loaded. The
            // listener is registered on the next line, so this commit does not reach
            // onSharedPreferenceChanged.
            saveDefaultCountryTwoLetterCode();
            settings.registerOnSharedPreferenceChangeListener( this );
            setCountryFlagAndCode(mCountryPrefixCode, mCountryTwoLetersCode);

            mBtnCountryCodeBg = (ImageView) findViewById(ViewIds.country_code_button_bg);
            mBtnCountryCode = (ImageView)  findViewById(ViewIds.country_code_button);

            // GONE rather than INVISIBLE, so when the flag is off the picker button takes no room
            // in the layout.
            if(FeatureFlags.isEnabled("featureShow_chooseCountryButton_inRegistration")){
                mBtnCountryCodeBg.setVisibility(View.VISIBLE);
                mBtnCountryCode.setVisibility(View.VISIBLE);

            }else{
                mBtnCountryCodeBg.setVisibility(View.GONE);
                mBtnCountryCode.setVisibility(View.GONE);
            }

            mBtnContinue = (Button)findViewById(ViewIds.continue_button);
            mBtnContinue.setTypeface(TeltelinApplication.getInstance().getTypeface( Strings.font_title ));
            // Clearing the transformation method shows the label's text as written instead of
            // passing it through the button's default transformation.
            mBtnContinue.setTransformationMethod(null);
            // Starts disabled; onAfterTextChanged enables it once the typed digits pass
            // shouldEnableContinueButton.
            mBtnContinue.setEnabled(false);
            mBtnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = TeltelinApplication.getInstance().getPreferences();
                    //validate the country code against a list of countries we can't register to
                    if (validateCountryAllowedFroRegistration(mCountryTwoLetersCode)) {
                        // A positive counter means an earlier number was rejected, so this send is
                        // reported as a resubmission; with 0, or no stored value, it is reported
                        // as a first submission.
                        int numInvalidAttempts = settings.getInt("invalid_registration_number_counter", 0);
                        if(numInvalidAttempts > 0) {
                            reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.RESUBMITTED_VALID_NUMBER);
                        }else{
                            reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.SUBMITTED_NUMBER);
                        }

                        sendRegistrationRequest();
                    }
                }
            });
            mUserCodeHintText = (TextView) findViewById( ViewIds.user_code_hint );
            mUserIdEditText = (EditText)findViewById( ViewIds.user_id_edit );
        	mUserIdEditText.setTypeface(TeltelinApplication.getInstance().getTypeface( Strings.font_text ));
            mUserIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				    // Accepts either a hardware Enter key event or the IME Done action; keyEvent
				    // is checked for null first because editor actions can arrive without a key
				    // event.
				    if(((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)){
                        // The keyboard path repeats the enable check because it can fire while the
                        // button is disabled. Unlike the button, it reports no analytics event.
                        if(shouldEnableContinueButton() && validateCountryAllowedFroRegistration(mCountryTwoLetersCode)) {
				            sendRegistrationRequest();
				        }
				    }
				    // Returning false leaves the action unconsumed, so the default editor handling
				    // still runs.
				    return false;
                }
			});
			
			// Captured once, before any typing, so the hint can return to its original color when
			// the field is emptied.
			final int defaultTextColor = mUserCodeHintText.getCurrentTextColor();
			
			mUserIdEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Non-empty input gives the hint the typed text's color; empty input restores
					// the captured default.
					if( s.length() > 0 ) {
						mUserCodeHintText.setTextColor( mUserIdEditText.getCurrentTextColor() );
					}
					else {
						mUserCodeHintText.setTextColor( defaultTextColor );
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
                    // Routes through onAfterTextChanged, the same method that serves as the
                    // AfterTextChangedListener callback, so button enabling is decided in one
                    // place.
                    onAfterTextChanged();
				}
			});
            // The admin settings button is wired only in admin mode.
            if(FeatureFlags.isAdminMode()) {
                ImageView configBtn = (ImageView) findViewById(ViewIds.admin_settings_button);
                configBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseUserRegistrationActivity.this, AdminSettingsActivity.class);
                        startActivity(intent);
                    }
                });
            }

            // The state moves to WAITING_FOR_CREDENTIALS only when isApplicationReady is set.
            // onResume repeats this check, so coming back to the screen applies it again.
            if (isApplicationReady)
            {
                TeltelinApplication.getInstance().setState(AppState.WAITING_FOR_CREDENTIALS);
            }

            Analytics.track( EventAction.VIEW_REGISTRATION_SCREEN, EventCategory.SCREEN_VIEWS);
        }
    }

    /**
     * Back never closes this screen: it moves the whole task to the background and consumes the
     * key by returning true. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        if (( keyCode == KeyEvent.KEYCODE_BACK )) {
            moveTaskToBack(true);
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

	@Override
	protected void sendRegistrationRequest() {
		mUserIdEditText.setTypeface( TeltelinApplication.getInstance().getTypeface( Strings.font_text ) );
		mUserId = mUserIdEditText.getText().toString();
		super.sendRegistrationRequest();
	}


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if( key.equalsIgnoreCase("COUNTRY_TWO_LETTER_CODE")) {
            mCountryTwoLetersCode = sharedPreferences.getString("COUNTRY_TWO_LETTER_CODE", "US");
            mCountryPrefixCode = sharedPreferences.getString("COUNTRY_PHONE_PREFIX", mCountryPrefixCode);
            setCountryFlagAndCode(mCountryPrefixCode, mCountryTwoLetersCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isApplicationReady)
        {
            TeltelinApplication.getInstance().setState(AppState.WAITING_FOR_CREDENTIALS);
        }

        // Re-checks the current country on every resume, so a forbidden one shows the message
        // dialog again; the result is ignored here.
        validateCountryAllowedFroRegistration(mCountryTwoLetersCode);
    }

    @Override
    public void onAfterTextChanged() {
        if(shouldEnableContinueButton()){
            mBtnContinue.setEnabled(true);
        }
        else{
            mBtnContinue.setEnabled(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id)
        {
            case COUNTRIES_DIALOG:

                builder.setTitle(getString(Strings.choose_country_title));

				CountryTable mLoginTable = (CountryTable)TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY");
				// If the COUNTRY table is not loaded yet, all tables are loaded and the lookup is
				// repeated once.
				if(mLoginTable == null)
				{
					TeltelinApplication.getInstance().getDatabase().loadTables();
					mLoginTable = (CountryTable)TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY");
				}

                Cursor cursor = mLoginTable.query("");

                final CountryAdapter adapter = new CountryAdapter(cursor, this, false);

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        // which is the tapped row's position. The adapter item supplies the prefix
                        // and two-letter code for onCountryPicked, and the finishChangeCountry
                        // hook runs after it.
                        final CountryItem item = (CountryItem)adapter.getItem(which);
                            BaseUserRegistrationActivity.this.onCountryPicked(item.prefixCode, item.twoLetterCode);
                        finishChangeCountry();
                    }
                });
                dialog = builder.create();

                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    /**
     * Hook run after a country is picked in the dialog; it does nothing here, and subclasses may
     * override it.
     */
    protected void finishChangeCountry() {
        //do nothing
    }
    /**
     * Updates the fields and the flag, then warns if the country is forbidden; the choice is saved
     * anyway. The commit also triggers onSharedPreferenceChanged. Both keys are written in one
     * commit, so the listener reads the new prefix together with the new code.
     */
    protected void onCountryPicked(String countryPrefixCode, String countryTwoLetere) {
        mCountryPrefixCode = countryPrefixCode;
        mCountryTwoLetersCode = countryTwoLetere;
        setCountryFlagAndCode(countryPrefixCode, countryTwoLetere);
        validateCountryAllowedFroRegistration(countryTwoLetere);
        SharedPreferences.Editor et = TeltelinApplication.getInstance().getPreferences().edit();
        et.putString("COUNTRY_PHONE_PREFIX", mCountryPrefixCode);
        et.putString("COUNTRY_TWO_LETTER_CODE", countryTwoLetere);
        et.commit();
    }

    protected void saveDefaultCountryTwoLetterCode() {
        SharedPreferences.Editor et = TeltelinApplication.getInstance().getPreferences().edit();
        et.putString("COUNTRY_PHONE_PREFIX", mCountryPrefixCode);
        et.commit();
    }
    /**
     * Subclasses draw the flag and prefix for the given country. It is called on load, on a
     * preference change and on a pick from the dialog.
     */
    abstract void setCountryFlagAndCode(String countryPrefixCode,String countryTwoLetere);

    /**
     * Checks the code against the feature-flag list of forbidden countries. If the picked code is
     * on the list, the country's name from the COUNTRY table fills the forbidden message, the
     * dialog is shown, and false is returned. Any code not on the list returns true and shows no
     * dialog.
     */
    protected boolean validateCountryAllowedFroRegistration(String countryTwoLetersCode) {
        ArrayList<String> forbiddenCountries = FeatureFlags.getList("registration_forbidden_countries");
        HashSet countries = new HashSet(forbiddenCountries);
        //check if we are on the forbidden list
        if(countries.contains(countryTwoLetersCode)) {
            String title = getResources().getString(Strings.forbidden_country_title);
            CountryTable mLoginTable = (CountryTable) (TeltelinApplication.getInstance().getDatabase().getTable("COUNTRY"));
            String country = mLoginTable.getCountryName(countryTwoLetersCode);
            String msg = String.format(getResources().getString(Strings.forbidden_country_message), country);

            Dialogs.showMessage(this, title, msg);
            return false;
        }
        return true;
    }

    /**
     * Reads the field's current text and leaves the decision to the superclass rule. Both the
     * text-watcher path and the keyboard-action path call it.
     */
    public boolean shouldEnableContinueButton() {
        String strDigits = mUserIdEditText.getText().toString();
        return super.shouldEnableContinueButton(strDigits);
    }
}
