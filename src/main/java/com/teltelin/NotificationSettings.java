/*
 * Reads notification and contact settings from the teltelin preferences into fields when
 * constructed, and exposes them through getters. enableGsmContactsDefault records that the gsm
 * contacts default is set, reads the stored gsm contacts value again, and on a difference passes
 * the new value to the EPB client and calls each SettingsListener. removeSettings deletes a fixed
 * list of cached keys through an editor that the caller supplies.
 */
package com.teltelin;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Holds the notification and contact settings, read from the teltelin preferences once when
 * constructed. Listeners are told when the stored gsm contacts value is found to differ from the
 * value in memory.
 */
public final class NotificationSettings extends Observable2<SettingsListener>
{

	/**
	 * The constructor overwrites every initializer below with the stored value or its own default.
	 */
	private boolean gsmContactsDefault = false;
	private boolean gsmContacts = true;
	private boolean hideOffline = true;
	private boolean phoneBeep = true;
	private boolean chatBeep = true;
	private boolean phoneVibrate = true;
	private boolean chatVibrate = true;
	private boolean newParticipantSound = true;

	private ArrayList<String> settingKeys = new ArrayList<String>();

	public NotificationSettings()
	{
		SharedPreferences pref = TeltelinApplication.getInstance().getTeltelinPreferences();
		gsmContactsDefault = pref.getBoolean("gsmContactsDefault", true);
		// When no gsmcontact value is stored, the default value is used, which itself defaults to
		// true; with neither key stored, both fields are true.
		gsmContacts = pref.getBoolean("gsmcontact", gsmContactsDefault);
		// Defaults to false here, although the field initializer is true.
		hideOffline = pref.getBoolean("hideOffline", false);
		phoneBeep = pref.getBoolean("phone_beep", true);
		chatBeep = pref.getBoolean("chat_beep", true);
		phoneVibrate = pref.getBoolean("phone_vibrate", true);
		chatVibrate = pref.getBoolean("chat_vibrate", true);
		newParticipantSound = pref.getBoolean("new_participant_sound", true);

		// Keys removed by removeSettings; this class does not read them.
		settingKeys.add("services_tip_shown");
		settingKeys.add("gsm_call_disclaimer");
		settingKeys.add("last_addressbook_sync");
		settingKeys.add("last_validated_number");
		settingKeys.add("ADRESS_BOOK_CHECKSUM");
		settingKeys.add("PENDING_SEND_ADRESS_BOOK_CHECKSUM");
		settingKeys.add("BILLING__USER_BALANCE");
		settingKeys.add("BILLING__USER_BALANCE_CURRENCY");
		settingKeys.add("BILLING_HAS_MONTHLY_SUBSCRIPTION");
		settingKeys.add("BILLING__SUBSCRIPTION_EXPIRE_DATE");
		settingKeys.add("BILLING__USER_STATUES");
		settingKeys.add("read_tutorial");
		settingKeys.add("rate_period_limit");
		settingKeys.add("rate_total_audio_duration");
		settingKeys.add("rate_total_chat_message_number");
		settingKeys.add("sip_user_name");
		settingKeys.add("sip_password");
		settingKeys.add("sip_proxy");
		settingKeys.add("user_last_seen");
		settingKeys.add("user_profile_pic_path");
		settingKeys.add("external_adressbook_checksum");
		settingKeys.add("wallpaper_id");
		settingKeys.add("USER_PACKAGES");
	}

	public final boolean isGsmContacts()
	{
		return gsmContacts;
	}

	public final boolean isPhoneBeep()
	{
		return phoneBeep;
	}

	public final boolean isChatBeep()
	{
		return chatBeep;
	}

	public final boolean isPhoneVibrate()
	{
		return phoneVibrate;
	}

	public final boolean isChatVibrate()
	{
		return chatVibrate;
	}

	/**
	 * Indicate that the gsm contact default has been set by the user
	 */
	@Deprecated
	public final void enableGsmContactsDefault()
	{
		// Does its work only once: after the default is set to true, later calls return
		// immediately.
		if (true != gsmContactsDefault)
		{
			SharedPreferences.Editor editor = TeltelinApplication.getInstance().getTeltelinPreferences().edit();
			editor.putBoolean("gsmContactsDefault", true);
			editor.commit();

			this.gsmContactsDefault = true;

			SharedPreferences pref = TeltelinApplication.getInstance().getTeltelinPreferences();
			pref.getBoolean("gsmContactsDefault", false);
			// A missing gsmcontact value counts as true.
			boolean tempGsmContact = pref.getBoolean("gsmcontact", true);
			if (tempGsmContact != this.gsmContacts)
			{
				this.gsmContacts = tempGsmContact;

				EpbClient epbClient = (EpbClient)TeltelinApplication.getInstance().getGroupManager().getService(TServiceId.EPBServiceId);
				// Without an EPB client the client update is skipped, but listeners are still
				// called.
				if (null != epbClient)
				{
					epbClient.setGsmContactsEnabled(gsmContacts);
				}

				// Listeners come from Observable2 and are called by index.
				for (int i = 0; i < listeners.size(); i++)
				{
					SettingsListener listener = listeners.get(i);
					listener.onSettingsChanged();
				}
			}
		}
	}

	/**
	 * Remove cached Settings
	 */
	public final void removeSettings(SharedPreferences.Editor editor)
	{
		// Only queues the removals on the editor; the caller must commit or apply it.
		for (int i = 0; i < settingKeys.size(); i++)
		{
			editor.remove(settingKeys.get(i));
		}
	}
}
