package stubs.server;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

import java.io.File;

/**
 * Starts both replacement servers in one process, on the ports the shipped flags name, with the app
 * server told where the groups live (the SDK server's), so a message to a chat group reaches its members,
 * as the app tests (AppStart) join them.
 *
 * Run: java -cp <classes> stubs.server.Servers [app users file] [sdk users file]
 */
public final class Servers {

    private Servers() {
    }

    public static void main(String[] args) throws Exception {
        AppServer appServer = new AppServer(20001, 20002);
        appServer.loadUsers(new File(args.length > 0 ? args[0] : "stubs/java/stubs/server/app/users.txt"));
        appServer.start();
        SdkServer sdkServer = SdkServer.start(8080, 8081, new File(args.length > 1 ? args[1] : "stubs/java/stubs/server/sdk/users.json"));
        appServer.setGroups(sdkServer::groupMembers);
        System.out.println("servers: app server on 20001 (registration HTTP 20002), SDK server on 8080 (websocket 8081)");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            appServer.stop();
            sdkServer.stop();
        }));
        Thread.currentThread().join();
    }
}
