/*
 * Reports a tap on the country selector as an analytics event and asks the activity to show its
 * country picker dialog. A feature flag can lock the country, and then taps do nothing. A stored
 * counter decides whether the event counts as a first pick or a reselection.
 */
package com.tortanor.ui.register;

import android.content.SharedPreferences;
import android.view.View;

import com.teltelin.TeltelinApplication;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;

/*package*/final class CountrySelectClickListener implements View.OnClickListener
{
    final private BaseUserRegistrationActivity activity;

    /*package*/CountrySelectClickListener(BaseUserRegistrationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // With the lock flag on, the listener neither reports nor opens a dialog, so the country
        // stays fixed.
        if (!FeatureFlags.isEnabled("registration_lockCountryFlag"))
        {
            SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
            // A positive value under this counter key reports the tap as a reselection. A missing
            // key reads as 0 and reports a first selection.
            if (prefs.getInt("invalid_registration_number_counter", 0) > 0)
            {
                activity.reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.RESELECT_COUNTRY);
            }
            else
            {
                activity.reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.SELECT_COUNTRY);
            }

            activity.showDialog(2017);
        }
    }
}
