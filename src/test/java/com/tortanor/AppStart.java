package com.tortanor;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.tortanor.ui.BuddyListActivity;
import com.tortanor.ui.TutorialActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * The README's start: the replacement servers on this machine's ports that the shipped flags name,
 * then the app from its launcher with the user of the settings file (-Dstart.settings, default
 * start.properties; -Dstart.password overrides the password). Prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("start.settings", "start.properties"))) {
            settings.load(in);
        }
        String password = System.getProperty("start.password", settings.getProperty("password"));
        AppServer appServer = new AppServer(20001, 20002);
        appServer.loadUsers(new File("stubs/java/stubs/server/app/users.txt"));
        appServer.start();
        SdkServer sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
        appServer.setGroups(sdkServer::groupMembers);
        try {
            StartRun.storeUser(settings.getProperty("user"), password);
            StartRun run = new StartRun(System.out);
            run.run(60000, AppState.SESSION_CREATED, BuddyListActivity.class, TutorialActivity.class);
            System.out.println("state: " + TeltelinApplication.getInstance().getAppState());
            TeltelinApplication.getInstance().exitApplication();
        } finally {
            appServer.stop();
            sdkServer.stop();
        }
    }
}
