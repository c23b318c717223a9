package com.tortanor.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.tortanor.CallRun;
import com.tortanor.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings' diagnostics: the test call reaches the echo service, the test message comes back. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void theTestCallIsAnsweredAndEndsWithItsResult() throws Exception {
        CallRun run = new CallRun().start();
        try {
            MainSettingsActivity settings = SettingsScreensTest.open("more_settings_item");
            SettingsScreensTest.click(settings, "Diagnostics title");
            SettingsScreensTest.click(settings, "Test call item");
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
            run.device.getCurrent().findViewById(ViewIds.end_call_button).performClick();
            assertTrue(run.device.until(5000, () -> run.device.getDialog() != null
                    && StartRun.texts(run.device.getDialog().getWindow().getDecorView()).toString().contains("Test call")));
        } finally {
            run.stop();
        }
    }

    @Test
    public void theTestMessageComesBackFromTheEchoService() throws Exception {
        CallRun run = new CallRun().start();
        try {
            MainSettingsActivity settings = SettingsScreensTest.open("more_settings_item");
            SettingsScreensTest.click(settings, "Diagnostics title");
            SettingsScreensTest.click(settings, "Test message item");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            int before = shadowOf(notifications).getAllNotifications().size();
            DialogFragment prompt = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("dialog");
            ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(run.device.until(10000, () -> shadowOf(notifications).getAllNotifications().size() > before));
            System.out.println("notification: " + shadowOf(shadowOf(notifications).getAllNotifications().get(before)).getContentTitle()
                    + " / " + shadowOf(shadowOf(notifications).getAllNotifications().get(before)).getContentText());
        } finally {
            run.stop();
        }
    }
}
