package com.tortanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService;
import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.crypto.EncryptedCache;
import com.tortanor.ui.BuddyListActivity;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * Runs the app under Robolectric as a device would: a user stored as the activation flow stores it,
 * the launcher activity started from the manifest, then every activity and service the app asks
 * for. Prints each screen it reaches (activity and visible texts) and each dialog.
 */
public final class StartRun {

    private final PrintStream out;
    private final List<String> screens = new ArrayList<String>();
    private final List<Activity> started = new ArrayList<Activity>();
    private Activity current;
    private ActivityController<? extends Activity> controller;
    private Dialog dialog;

    /** A test class's replacement servers on the shipped ports (startServers to stopServers). */
    public static AppServer appServer;
    public static SdkServer sdkServer;

    public StartRun(PrintStream out) {
        this.out = out;
    }

    /** Starts the servers: the app server with the users file's users, or with alice alone. */
    public static void startServers(boolean usersFile) throws Exception {
        appServer = new AppServer(20001, 20002);
        if (usersFile) {
            appServer.loadUsers(new File("stubs/java/stubs/server/app/users.txt"));
        } else {
            appServer.addUser("alice", "alice-pass", "Alice");
        }
        appServer.start();
        sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
        appServer.setGroups(sdkServer::groupMembers);
    }

    public static void stopServers() {
        appServer.shutdown();
        sdkServer.stop();
    }

    /** The user (password: the name with "-pass") from the launcher to the buddy list, the tutorial read. */
    public static StartRun logIn(String user) throws InterruptedException {
        storeUser(user, user + "-pass");
        RuntimeEnvironment.getApplication().getSharedPreferences("TeltelinStart", 0).edit().putBoolean("read_tutorial", true).commit();
        StartRun run = new StartRun(System.out);
        run.run(30000, AppState.SESSION_CREATED, BuddyListActivity.class);
        return run;
    }

    /** Stores the user's name and password where startApplication reads them. */
    public static void storeUser(String user, String password) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TeltelinStart", 0).edit()
                .putString("userName", user).putBoolean("USER_VALIDATED", true).commit();
        new EncryptedCache(app).save("fringcache4", password);
    }

    /**
     * Starts the launcher activity and follows the app until it is in the given state on one of the
     * given screens (Dialog.class: with a dialog shown), until a failed login shows its dialog, or
     * until the time is up.
     */
    public void run(long millis, AppState stopState, Class<?>... stopScreens) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Android hands the SDK's bound services their binders; Robolectric does so only when told.
        for (Class<? extends Service> bound : List.of(NotificationAndroidService.class, GeneralRenewalAndroidService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, bound),
                    new ComponentName(app, bound), Robolectric.setupService(bound).onBind(null));
        }
        start(launch);
        until(millis, () -> {
            AppState state = TeltelinApplication.getInstance().getAppState();
            if (dialog != null && state.name().startsWith("LOGIN_FAILED")) {
                return true;
            }
            for (Class<?> screen : stopScreens) {
                if (state == stopState && (screen.isInstance(current) || screen == Dialog.class && dialog != null)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Follows the app (the activities and services it starts, its dialogs, its main-looper timers
     * on the wall clock) until done says so or the time is up; returns done's last answer.
     */
    public boolean until(long millis, BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            if ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                continue;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                out.println("   dialog: " + texts(latest.getWindow().getDecorView()));
            }
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Starts the activity of the intent as the system would, and follows it. */
    public void start(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (!Activity.class.isAssignableFrom(type)) {
                return;
            }
            // as on a device: the screen before is paused, stopped once the next shows, and gone if it finished
            ActivityController<? extends Activity> before = controller;
            if (before != null && !before.get().isDestroyed()) {
                before.pause();
            }
            controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            current = controller.get();
            started.add(current);
            if (before != null && !before.get().isDestroyed()) {
                before.stop();
                if (before.get().isFinishing()) {
                    before.destroy();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            String name = type.getSimpleName();
            screens.add(name);
            out.println("screen: " + name + " " + texts(current.getWindow().getDecorView()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app work (its threads, and the main looper with the clock moved on by the time that
     * passed) until the condition holds or the time is up; returns the condition.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
        }
        return true;
    }

    /** The messages list, opened from the drawer, once it lists a conversation. */
    public static com.tortanor.ui.MessageLogActivity messagesList() throws InterruptedException {
        com.tortanor.ui.MessageLogActivity messages = Robolectric.buildActivity(com.tortanor.ui.MessageLogActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) messages.findViewById(com.teltelin.ViewIds.event_log_list);
        org.junit.Assert.assertTrue("a conversation listed", waitFor(() -> list.getAdapter().getCount() > 0, 5000));
        System.out.println("screen: MessageLogActivity " + texts(messages.getWindow().getDecorView()));
        return messages;
    }

    /** The texts a person sees on a window, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /** The latest screen of the type the app started, or null. */
    public <T extends Activity> T latest(Class<T> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (type.isInstance(started.get(i))) {
                return type.cast(started.get(i));
            }
        }
        return null;
    }

    public Activity getCurrent() {
        return current;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public List<String> getScreens() {
        return screens;
    }
}
