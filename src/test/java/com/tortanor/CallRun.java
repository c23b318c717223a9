package com.tortanor;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.teltelin.AppState;
import com.teltelin.AudioMode;
import com.teltelin.ContactFactory;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.tortanor.ui.AudioCallScreenActivity;
import com.tortanor.ui.BuddyListActivity;
import com.tortanor.ui.CallLogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * A call test's setting: the replacement servers on the shipped ports with alice, bob (the users
 * file's, with their phone numbers) and carol,
 * one user's device (alice's unless named) started from the launcher to the buddy list, and the
 * others as call peers.
 */
public final class CallRun {
    public final AppServer appServer = new AppServer(20001, 20002);
    public final StartRun device = new StartRun(System.out);
    private SdkServer sdkServer;
    private final List<CallPeer> peers = new ArrayList<CallPeer>();

    public CallRun start() throws Exception {
        return start("alice");
    }

    /** The device is the given user's (password: the name with "-pass"). */
    public CallRun start(String user) throws Exception {
        appServer.loadUsers(new File("stubs/java/stubs/server/app/users.txt"));
        appServer.addUser("carol", "carol-pass", "Carol");
        appServer.setPhone("carol", "15550100003");
        appServer.start();
        sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
        StartRun.storeUser(user, user + "-pass");
        RuntimeEnvironment.getApplication().getSharedPreferences("TeltelinStart", 0).edit().putBoolean("read_tutorial", true).commit();
        device.run(30000, AppState.SESSION_CREATED, BuddyListActivity.class);
        return this;
    }

    /** Logs the user in on a connection of its own; the password is the user's name with "-pass". */
    public CallPeer peer(String user) throws InterruptedException {
        CallPeer peer = new CallPeer(user, user + "-pass");
        peers.add(peer);
        return peer;
    }

    /**
     * The device calls the user, whose peer answers; once the device's call screen shows the call in progress, the
     * peer's call id.
     */
    public long answered(String user, CallPeer peer) throws Exception {
        ContactActions.callContact(ContactFactory.createContact(new UserId(user, TServiceId.EOFServiceId)), device.getCurrent(), false);
        assertTrue(device.until(10000, () -> peer.last(NearEndGroupMessage.class) != null));
        long callId = peer.last(NearEndGroupMessage.class).getCallId();
        peer.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, callId));
        assertTrue(device.until(10000, () -> device.getCurrent() instanceof AudioCallScreenActivity
                && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
        return callId;
    }

    /** The rows of the call log screen, as the user reads them, once it lists the given number of calls. */
    public List<String> callLog(int calls) throws InterruptedException {
        ListView list = (ListView) Robolectric.buildActivity(CallLogActivity.class).setup().get().findViewById(ViewIds.event_log_list);
        device.until(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= calls);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("/", StartRun.texts(list.getAdapter().getView(i, null, list))));
        }
        System.out.println("call log: " + rows);
        return rows;
    }

    /** Ends the app and the peers (a peer left running would log in again to the next test's server). */
    public void stop() {
        TeltelinApplication.getInstance().exitApplication();
        for (CallPeer peer : peers) {
            peer.stop();
        }
        appServer.shutdown();
        sdkServer.stop();
    }
}
