/*
 * Checks on a 720x1280 configuration that views the screens' code relies on are laid out inside
 * the window and at least 40 pixels each way. It covers the login, a chat with bob, the call
 * screen with its keypad open and the dialer's search. onScreen forces a full measure and layout
 * at that size before reading each view's size and position, since Robolectric does not lay
 * windows out on its own. Tests that start servers log alice in and, in a finally block, exit the
 * application and stop the servers, so a failing assertion leaves nothing running for the next
 * test.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.tortanor.CallRun;
import com.tortanor.DeviceContacts;
import com.tortanor.StartRun;
import com.tortanor.ui.register.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens laid out on a 720x1280 phone (360x640 dp at xhdpi): what their code wires is on the window, big enough for a finger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenSizeTest {

    @Test
    public void theLoginsAndTheChatsControlsAreOnAPhonesScreen() throws Exception {
        // The login screen is checked before any server starts, since only its layout is examined.
        onScreen(Robolectric.buildActivity(LoginActivity.class).setup().get(), ViewIds.username_edit, ViewIds.password_edit, ViewIds.sign_in_button);
        StartRun.startServers(true);
        try {
            StartRun.logIn("alice");
            // The chat is opened for bob through the "buddyUserId" extra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class).putExtra("buddyUserId", "bob");
            TimeLineActivity chat = Robolectric.buildActivity(TimeLineActivity.class, intent).setup().get();
            ((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hello bob");
            onScreen(chat, ViewIds.CHAT_TEXT_INPUT, ViewIds.CHAT_SEND, ViewIds.RICH_MESSAGE_BUTTON, ViewIds.chat_messages);
        } finally {
            TeltelinApplication.getInstance().exitApplication();
            StartRun.stopServers();
        }
    }

    /** The call screen with its keypad open shows the typed tones and the controls down to Menu. */
    @Test
    public void theCallKeypadsTonesAndTheControlsAreOnAPhonesScreen() throws Exception {
        CallRun run = new CallRun().start();
        try {
            // The call is answered by bob's peer before the keypad is touched, so the screen is
            // the in-call one.
            run.answered("bob", run.peer("bob"));
            Activity screen = run.device.getCurrent();
            // keypad_button opens the keypad and adds no tone; 5, 0 and # then give the display
            // "50#" checked below.
            for (int key : new int[] {ViewIds.keypad_button, ViewIds.keyFive, ViewIds.keyZero, ViewIds.keyPound}) {
                screen.findViewById(key).performClick();
            }
            assertEquals("50#", ((TextView) screen.findViewById(ViewIds.dtmf_display)).getText().toString());
            onScreen(screen, ViewIds.dtmf_display, ViewIds.bottom_menu);
        } finally {
            run.stop();
        }
    }

    @Test
    public void theDialPadsSearchShowsBobBrownOnce() throws Exception {
        // The contact is added to the device's contacts before login, so the app finds it when
        // alice signs in.
        DeviceContacts.setUp().add("Bob Brown", "15550100002");
        StartRun.startServers(true);
        try {
            StartRun.logIn("alice");
            assertTrue("bob marked", StartRun.waitFor(() -> Buddy.getAppUserContact("bob") != null, 10000)); // the app's own raw contact is written
            DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
            // On a phone keypad's letters, 2, 6, 2 spell the start of "Bob", which the search must
            // match.
            for (int key : new int[] { ViewIds.keyTwo, ViewIds.keySix, ViewIds.keyTwo }) {
                dialer.findViewById(key).performClick();
            }
            ListView results = (ListView) dialer.findViewById(ViewIds.searchResults);
            // The search fills the list asynchronously, so this waits for a first row before
            // laying the screen out.
            assertTrue(StartRun.waitFor(() -> results.getAdapter().getCount() > 0, 5000));
            onScreen(dialer, ViewIds.countryFlag, ViewIds.backspace, ViewIds.searchResults, ViewIds.fab, ViewIds.menu);
            System.out.println("dial pad rows: " + StartRun.texts(results));
            // Exactly one row may read "Bob Brown", even after the app's own raw contact for bob
            // was written.
            assertEquals(1, java.util.Collections.frequency(StartRun.texts(results), "Bob Brown"));
        } finally {
            TeltelinApplication.getInstance().exitApplication();
            StartRun.stopServers();
        }
    }

    /** Lays the screen out at 720x1280: each view is shown inside it, at least 40 px each way. */
    private static void onScreen(Activity screen, int... ids) {
        View window = screen.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full 720x1280, as a phone window would be,
        // whatever the views ask for.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        for (int id : ids) {
            View view = screen.findViewById(id);
            int[] at = new int[2];
            // getLocationInWindow gives the view's top-left corner in window pixels, which the
            // bounds check compares with the 720x1280 frame.
            view.getLocationInWindow(at);
            String seen = screen.getResources().getResourceEntryName(id) + " " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1];
            System.out.println("on screen: " + seen);
            // At xhdpi, 40 px is 20 dp. A 100x48 view at (600, 1240) passes, but at x = 650 its
            // right edge reaches 750 > 720 and fails; a hidden view fails whatever its size.
            assertTrue(seen, view.isShown() && view.getWidth() >= 40 && view.getHeight() >= 40 && at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= 720 && at[1] + view.getHeight() <= 1280);
        }
    }
}
