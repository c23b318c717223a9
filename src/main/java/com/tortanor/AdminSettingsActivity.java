/*
 * Shows an admin screen of configuration values and lets the user switch the configuration
 * environment. onCreate inflates the preference XML and looks up each preference by key, and only
 * the environment list gets a change listener. A new environment is passed to the main
 * ConfigurationStore, then every summary and checkbox is refilled from FeatureFlags. The server
 * group is read from the connection manager on each resume instead.
 */
package com.tortanor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.teltelin.TeltelinApplication;
import com.teltelin.XmlResources;
import com.teltelin.framework.ConfigurationStore;
import com.teltelin.config.ConfigKey;
import com.teltelin.config.FeatureFlags;

import java.util.List;

public class AdminSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{

/**
 * Each field is bound in onCreate from the inflated XML, so none may be used before that call.
 */
ListPreference 		environmentList = null;
EditTextPreference 	serverAddrList = null;
EditTextPreference 	fumHosts = null;

EditTextPreference  serverGroup = null;

EditTextPreference 	eventsUrl = null;
EditTextPreference 	invitationUrl = null;
EditTextPreference 	adsManagementUrl = null;

CheckBoxPreference 	logEnabled = null;
CheckBoxPreference 	errorReportsEnabled = null;
CheckBoxPreference	logDuringCallsEnabled = null;
CheckBoxPreference	audioFileLogEnabled = null;

EditTextPreference 	selfCareUrl = null;
EditTextPreference 	remoteConfigUrl = null;

    @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference lookup, since the keys below resolve only against
            // this inflated hierarchy.
            addPreferencesFromResource(XmlResources.admin_settings);

            PreferenceManager pref = getPreferenceManager();

            environmentList = (ListPreference) pref.findPreference("configEnvironment");
            serverAddrList = (EditTextPreference) pref.findPreference("getServerAddrList");

            fumHosts = (EditTextPreference) pref.findPreference("fumHosts");
            serverGroup = (EditTextPreference) pref.findPreference("server_group");

            eventsUrl = (EditTextPreference) pref.findPreference("url_events_path");
            invitationUrl = (EditTextPreference) pref.findPreference("url_invitation_path");
            adsManagementUrl = (EditTextPreference) pref.findPreference("url_ads_management");

            logEnabled = (CheckBoxPreference) pref.findPreference("featureEnable_log");
            errorReportsEnabled = (CheckBoxPreference) pref.findPreference("featureEnable_error_reports");
            logDuringCallsEnabled = (CheckBoxPreference) pref.findPreference("featureEnable_log_during_calls");
            audioFileLogEnabled = (CheckBoxPreference) pref.findPreference("featureEnable_use_audio_file_log");

            selfCareUrl = (EditTextPreference) pref.findPreference("url_self_care");
            remoteConfigUrl = (EditTextPreference) pref.findPreference("url_remote_device_configuration");

            // Only the environment list is watched; edits to the other preferences do not refresh
            // the summaries here.
            environmentList.setOnPreferenceChangeListener(this);
            // Fills the screen once at creation; later refreshes happen only after an environment
            // change.
            updateSummaries();
        }
    
    @Override
    public boolean onPreferenceChange(final 	Preference preference, 	Object newValue)
    {
        // The cast holds because the listener is registered only on the ListPreference, whose
        // values are strings.
        final String env = (String)newValue;
        ConfigurationStore configStore = ConfigurationStore.getInstance(ConfigKey.MAIN_CONFIGURATION);
        configStore.setEnvironment(env);
        updateSummaries();
        // Returning true accepts the change, so the list preference stores the chosen value.
        return true;
    }
    
    /**
     * Reads every displayed value back from FeatureFlags rather than from the stored preferences,
     * so the screen shows the values in effect after setEnvironment.
     */
    private void updateSummaries()
    {
        environmentList.setSummary(FeatureFlags.getString("configEnvironment"));
        serverAddrList.setSummary(FeatureFlags.getServerAddrList());
        
        List<String> hosts = FeatureFlags.getList("fumHosts");
        // Only the first entry of the host list is shown; the summary holds one line per
        // preference.
        fumHosts.setSummary(hosts.get(0));

        eventsUrl.setSummary( FeatureFlags.getString("url_events_path"));
        invitationUrl.setSummary( FeatureFlags.getString("url_invitation_path"));
        adsManagementUrl.setSummary( FeatureFlags.getString("url_ads_management"));

        // Checkbox states are set from the flags rather than read from them, so each refresh
        // overwrites whatever the user ticked.
        logEnabled.setChecked(FeatureFlags.isLogEnabled());
        errorReportsEnabled.setChecked(FeatureFlags.isErrorReportsEnabled());
        logDuringCallsEnabled.setChecked(FeatureFlags.isLogDuringCallsEnabled());
        audioFileLogEnabled.setChecked(FeatureFlags.isAudioFileLogEnabled());

        selfCareUrl.setSummary( FeatureFlags.getString("url_self_care"));
        remoteConfigUrl.setSummary( FeatureFlags.getString("url_remote_device_configuration"));
    }

    @Override
    public void onResume()
       {
        super.onResume();

        // Read on every resume rather than once, because the server group comes from the live
        // connection manager and can change while the screen is hidden.
        serverGroup.setSummary(TeltelinApplication.getInstance().getConnectionManager().getServerGroup());
       }
}
