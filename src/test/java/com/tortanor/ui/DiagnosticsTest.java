/*
 * Drives the settings' Diagnostics screen against a call run started for the test, opening
 * "more_settings_item", then "Diagnostics title", then one item. The test call must reach the call
 * screen with the active call in progress, and ending it must raise a dialog naming "Test call".
 * The test message is confirmed in a prompt fragment tagged "dialog". It must then leave two
 * messages stored for the echo user, post one notification, and open a conversation listing two
 * rows. Each test stops its run in a finally block so a failed assertion still tears the run down.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import java.util.List;
import android.content.DialogInterface;

import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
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
        // Started before the settings screen opens, so the servers and device the diagnostics talk
        // to are up when the item is clicked.
        CallRun run = new CallRun().start();
        try {
            MainSettingsActivity settings = SettingsScreensTest.open("more_settings_item");
            SettingsScreensTest.click(settings, "Diagnostics title");
            SettingsScreensTest.click(settings, "Test call item");
            // Both conditions must hold at the same poll: the call screen being current is not
            // enough, as the call may still be ringing.
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
            run.device.getCurrent().findViewById(ViewIds.end_call_button).performClick();
            // The result dialog is found by its visible texts, which the device collects from the
            // dialog window's whole view tree.
            assertTrue(run.device.until(5000, () -> run.device.getDialog() != null
                    && StartRun.texts(run.device.getDialog().getWindow().getDecorView()).toString().contains("Test call")));
        } finally {
            // Runs on pass or failure, so the next test does not start against servers left
            // running.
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
            // The prompt is looked up by the fragment tag "dialog" on the settings activity. Its
            // positive button is what sends the message, so nothing reaches the echo service until
            // it is clicked.
            DialogFragment prompt = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("dialog");
            ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the conversation with the echo service holds the message sent and the one it sent back
            UserId echo = new UserId(RuntimeEnvironment.getApplication().getString(Strings.echo_service_user), TServiceId.EOFEchoServiceId);
            assertTrue(run.device.until(10000, () -> {
                // try-with-resources closes each polled cursor; the lambda may run many times
                // within the ten seconds.
                try (Cursor messages = TeltelinApplication.getInstance().getMessageManager().queryMessages(echo)) {
                    // Two rows means the sent message and the echo are both stored; one row means
                    // only the send has landed so far.
                    return messages.getCount() == 2;
                }
            }));
            // on screen: the echo's notification (the sent message gives none) opens the conversation, which shows both
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(run.device.until(5000, () -> !shadowOf(manager).getAllNotifications().isEmpty()));
            List<Notification> notifications = shadowOf(manager).getAllNotifications();
            // Exactly one is expected. A notification for the outgoing message as well would make
            // this two.
            assertEquals(1, notifications.size());
            Notification notification = notifications.get(0);
            System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
            // Sending the notification's PendingIntent stands in for tapping it, and it must bring
            // up the conversation screen checked next.
            notification.contentIntent.send();
            assertTrue(run.device.until(5000, () -> run.device.getCurrent() instanceof TimeLineActivity));
            ListView rows = run.device.getCurrent().findViewById(ViewIds.chat_messages);
            // The wait's result is not asserted here; the assertion on the row count below
            // decides, after the rows are printed for the log.
            run.device.until(5000, () -> {
                // A Robolectric ListView creates no child views by itself; populateItems builds
                // them from the adapter, so getChildCount reflects the messages.
                shadowOf(rows).populateItems();
                return rows.getChildCount() == 2;
            });
            System.out.println("conversation: " + run.device.getCurrent().getTitle() + " " + StartRun.texts(rows));
            assertEquals(2, rows.getChildCount());
        } finally {
            run.stop();
        }
    }
}
