/*
 * Lets the user change three stored message preferences: save media to gallery, the media
 * auto-download mode, and the message text size. onCreate binds the views and registers listeners
 * once, and every onResume calls deployPrefs to reload the stored values into the widgets. Where
 * no value has been stored yet, deployPrefs falls back to FeatureFlags defaults. Each user change
 * is written at once with commit. The gallery choice also creates or deletes a .nomedia marker in
 * the external images folder and asks the media scanner to rescan it. The three download rows
 * behave as one exclusive radio group kept by changeDownloadButtonState.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltelin.BuddyEvents;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.config.FeatureFlags;
import com.teltelin.util.Serializer;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

import java.io.File;
import java.io.IOException;

public class MessageSettingsActivity extends MenuActivity {

	/**
	 * Download modes are stored as ints under "auto_download": all is 0, Wi-Fi is 1, manual is 2;
	 * getRadioButtonId maps them back to radio ids.
	 */
	public static final int DOWNLOAD_MODE_ALL = 0;
	public static final int DOWNLOAD_MODE_WIFI = DOWNLOAD_MODE_ALL + 1;
	public static final int DOWNLOAD_MODE_MANUAL = DOWNLOAD_MODE_ALL + 2;
	/**
	 * Seek bar progress p is shown as p + 14 sp, so progress 0 is 14 sp and progress 6 is 20 sp;
	 * initTextSizeViews applies the reverse mapping.
	 */
	private static final int MIN_TEXT_SIZE_SP = 14;

	private CompoundButton mMediaStorageSwitch;
	RadioButton mDownloadWifiRadioButton;
	RadioButton mDownloadAutoRadioButton;
	RadioButton mDownloadmanualRadioButton;
	private SeekBar mTextSizeSeekBar;
	View mDownloadAuto;
	View mDownloadWifi;
	View mDownloadManual;
	private View mTimelineWallpapaers;
	TextView mSampleTextView;
	View mAaLayout;
	
	private SharedPreferences mPrefs=null;
	private TextView mSaveToGalleryTextView;
	private TextView mSaveToGalleryHintTextView;
	private TextView mDownloadHintTextView;
	private TextView mDownloadAutoTextView;
	private TextView mDownloadWifiTextView;
	private TextView mDownloadManualTextView;
	private TextView mDownlaodTitleTextView;
	private TextView mMessageTitleTextView;
	private TextView mMediaTitleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPrefs must be set before startUI, because the listeners and deployPrefs all read or
		// write through it.
		mPrefs = TeltelinApplication.getInstance().getPreferences();
		setContentView(LayoutIds.MESSAGE_SETTINGS_ACTIVITY);
		startUI();
	}

	private void startUI() {
		mMediaStorageSwitch = (CompoundButton)findViewById(ViewIds.MESSAGE_SETTINGS_MEDIA_ACTION_BUTTON);
		// When this flag is off the row is hidden, and initListeners also skips the switch
		// listener, so the stored gallery choice cannot change from this screen.
		if (!FeatureFlags.getBoolean("message_setting_save_gallery_selection"))
			findViewById(ViewIds.CHAT_BOTH_MESSAGE_ROW_MESSAGE_CONTACT).setVisibility(View.GONE);
		mMessageTitleTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_MESSAGES_TITLE_TXT);
		mMediaTitleTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_MEDIA_TITLE_TXT);
		mDownlaodTitleTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_TITLE_TXT);
		mSaveToGalleryTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_FRAGMENT_TITLE_TXT4);
		mSaveToGalleryHintTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_FRAGMENT_TITLE_TXT5);
		mDownloadHintTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_HINT_TXT);
		mDownloadAutoTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_FRAGMENT_TITLE_TXT_AUTO);
		mDownloadWifiTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_FRAGMENT_TITLE_TXT_WIFI);
		mDownloadManualTextView = (TextView)findViewById(ViewIds.MESSAGE_SETTINGS_FRAGMENT_TITLE_TXT_MANUAL);
		mDownloadAutoRadioButton = (RadioButton)findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_ALL_RADIO);
		mDownloadWifiRadioButton= (RadioButton)findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_RADIO);
		mDownloadmanualRadioButton = (RadioButton)findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_MANUAL_RADIO);
		mDownloadAuto = findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_ALL_LAYOUT);
		mDownloadWifi = findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_LAYOUT);
		mDownloadManual = findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_MANUAL_LAYOUT);
		mTimelineWallpapaers=findViewById(ViewIds.MESSAGE_SETTINGS_TOTAL_PICKER_LAYOUT);
		// With the flag off the wallpaper row is hidden and gets no click listener.
		if (FeatureFlags.getBoolean("featureShow_timelineWallpaper")){
		mTimelineWallpapaers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageSettingsActivity.this.startActivity(new Intent(MessageSettingsActivity.this,TimeLineWallpaperActivity.class));
				
			}
		});
		}
		else
			mTimelineWallpapaers.setVisibility(View.GONE);
		
		mTextSizeSeekBar = (SeekBar)findViewById(ViewIds.MESSAGE_SETTINGS_FONT_SIZE_SB);
		mSampleTextView = (TextView)findViewById(ViewIds.MESSAGE_ADMIN_HAS_APPROVED);
		mAaLayout = findViewById(ViewIds.mi_delete_contact_menu);
		// The sample text's bottom edge is only known after layout, so the margin is set in the
		// first global-layout pass. The listener then removes itself so it runs once, and
		// requestLayout applies the changed params.
		mAaLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mAaLayout.getLayoutParams();
				lp.topMargin=mSampleTextView.getBottom()-toPixels(10);
				mAaLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mAaLayout.requestLayout();
				
			}
		});
		// Both hint texts are hidden together when this flag is off.
		if (!FeatureFlags.getBoolean("featureShow_message_settings_hint_text")){
			mSaveToGalleryHintTextView.setVisibility(View.GONE);
			mDownloadHintTextView.setVisibility(View.GONE);
		}

		initListeners();
		setFonts();
	}
	/**
	 * Titles get the status-bar typeface; the switch, labels and hints get the list typeface.
	 */
	private void setFonts() {
		//font 1
		Typeface typeface = TeltelinApplication.getInstance().getTypeface(Strings.Str_STATUS_BAR_FONT);
		mMessageTitleTextView.setTypeface(typeface);
		mMediaTitleTextView.setTypeface(typeface);
		mDownlaodTitleTextView.setTypeface(typeface);
		//font 2
		typeface = TeltelinApplication.getInstance().getTypeface(Strings.Str_LIST_FONT);
		
		mMediaStorageSwitch.setTypeface(typeface);
		mSaveToGalleryTextView.setTypeface(typeface);
		mSaveToGalleryHintTextView.setTypeface(typeface);
		mDownloadHintTextView.setTypeface(typeface);
		mDownloadAutoTextView.setTypeface(typeface);
		mDownloadWifiTextView.setTypeface(typeface);
		mDownloadManualTextView.setTypeface(typeface);
	}

	private void initListeners() {
		// Checks the same flag as startUI, so the switch only gets a listener when its row is
		// shown.
		if (FeatureFlags.getBoolean("message_setting_save_gallery_selection"))
			mMediaStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Also fires when deployPrefs calls setChecked with a value different from the
					// current state, so a resume can rewrite the preference and touch the .nomedia
					// file.
					changeMediaStorageState(isChecked);
					
				}
			});

		// Each row click passes its radio button's id, so the row and its radio go through the
		// same selection path.
		mDownloadAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDownloadState(mDownloadAutoRadioButton.getId());
			}
		});

		mDownloadWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDownloadState(mDownloadWifiRadioButton.getId());
			}
		});

		mDownloadManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDownloadState(mDownloadmanualRadioButton.getId());
			}
		});

		// Touches on the radio button are passed to its row and consumed by returning true, so the
		// radio never toggles itself. The row's click listener makes the choice, which keeps the
		// preference and the buttons in step.
		mDownloadAutoRadioButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDownloadAuto.onTouchEvent(event);
				return true;
			}
		});

		mDownloadmanualRadioButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDownloadManual.onTouchEvent(event);
				return true;
			}
		});

		mDownloadWifiRadioButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mDownloadWifi.onTouchEvent(event);
				return true;
			}
		});

		mTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar sb, int progress,boolean fromTouch) {
				// The preview text and the stored size both get progress + 14. This also runs when
				// initTextSizeViews calls setProgress with a new value, so the stored size is
				// written again on resume.
				mSampleTextView.setTextSize(progress+MIN_TEXT_SIZE_SP);
				changeTextSize(progress+MIN_TEXT_SIZE_SP);
				
			}
		});
	}

	/**
	 * The preference is committed before the storage check, so it is kept even when no external
	 * media folder is available and the .nomedia step is skipped.
	 */
	final void changeMediaStorageState(boolean choise) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("save_to_gallery", choise);
		editor.commit();
		
		File externalMediaFolder = Serializer.getExternalMediaFolder(); 
		if(externalMediaFolder == null) {
			Logger.error("MessageSettingsActivity:changeMediaStorageState failed to get external storage path");
			return;
		}
		
		// The marker's path is the external media folder followed by the "images_files_dir" value.
		// Under Android's media scanner a .nomedia file hides its folder from the gallery, so
		// saving to the gallery deletes it and turning saving off creates it.
		File nomediaFile = new File(externalMediaFolder +	BuddyEvents.getValue("images_files_dir"), ".nomedia");
		if (choise) {
			//remove nomedia file
			nomediaFile.delete();
		} else {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The scan request for the marker's path lets the gallery notice that the folder was shown
		// or hidden.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(nomediaFile));
		TeltelinApplication.getInstance().getAppContext().sendBroadcast(intent);
	}
	

	/**
	 * Updates the radios first, then stores the mode that matches the id. For an id matching none
	 * of the three, nothing is put, yet commit still runs.
	 */
	final void changeDownloadState(int id) {
		changeDownloadButtonState(id);
		SharedPreferences.Editor editor = mPrefs.edit();
		if(id == ViewIds.MESSAGE_SETTINGS_DOWNLOAD_ALL_RADIO) {
			Logger.info("MessageSettingsActivity changeDownloadStatemediaAll");
			editor.putInt("auto_download", DOWNLOAD_MODE_ALL);
		} else if (id == ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_RADIO) {
			Logger.info("MessageSettingsActivity changeDownloadStatemediaWifi");
			editor.putInt("auto_download", DOWNLOAD_MODE_WIFI);
		} else if (id == ViewIds.MESSAGE_SETTINGS_DOWNLOAD_MANUAL_RADIO) {
			Logger.info("MessageSettingsActivity changeDownloadStatemediaManual");
			editor.putInt("auto_download", DOWNLOAD_MODE_MANUAL);
		}
		
		editor.commit();
		
	}
	
	/**
	 * Checks only the radio whose id equals the argument and unchecks the others; an unknown id
	 * leaves all three unchecked.
	 */
	private void changeDownloadButtonState(int id) {
		mDownloadAutoRadioButton.setChecked(mDownloadAutoRadioButton.getId()==id);
		mDownloadWifiRadioButton.setChecked(mDownloadWifiRadioButton.getId()==id);
		mDownloadmanualRadioButton.setChecked(mDownloadmanualRadioButton.getId()==id);
	}

	/**
	 * Receives the size in sp, not a view id, as the seek bar listener passes progress + 14.
	 */
	final void changeTextSize(int id) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("text_size", id);
		editor.commit();
	}

	/**
	 * Converts a stored size back to progress, so 20 sp becomes progress 6.
	 */
	private void initTextSizeViews(int size) {
		mSampleTextView.setTextSize(size);
		mTextSizeSeekBar.setProgress(size-MIN_TEXT_SIZE_SP);
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			mTextSizeSeekBar.setThumbOffset(-1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		deployPrefs();
	}

	private void deployPrefs() {
		// Each FeatureFlags value is used only as the default when that key has no stored value.
		int textSize = FeatureFlags.getInt("message_setting_font_size");
		initTextSizeViews(mPrefs.getInt("text_size", textSize));
		boolean saveToGallery = FeatureFlags.getBoolean("message_setting_save_gallery");
		mMediaStorageSwitch.setChecked(mPrefs.getBoolean("save_to_gallery", saveToGallery));
		int auto_download = FeatureFlags.getInt("message_setting_auto_download");
		changeDownloadButtonState(getRadioButtonId(mPrefs.getInt("auto_download", auto_download)));
	}

	/**
	 * Any mode other than 0 or 1 selects the manual radio; for example, a stored 5 shows manual.
	 */
	private int getRadioButtonId(int iMode) {
		return iMode == DOWNLOAD_MODE_ALL ? ViewIds.MESSAGE_SETTINGS_DOWNLOAD_ALL_RADIO :
			iMode == DOWNLOAD_MODE_WIFI ? ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_RADIO : ViewIds.MESSAGE_SETTINGS_DOWNLOAD_MANUAL_RADIO;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// -------------------------------------------------------
	// fTitle
	// -------------------------------------------------------
	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		// Sets the top bar title after the superclass has set up the top menu.
		mTitleFragment.setTitleText(getString(Strings.Str_MESSAGE_SETTINGS_BAR_TITLE));
	}
	
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.MESSAGE_SETTINGS;
	};
	
	@Override
	protected void setActionBar() {
		super.setActionBar();
		// Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	// -------------------------------------------------------
	// fMenu
	// -------------------------------------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow closes this screen; every other item goes to the superclass.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
