/*
 * Gives Robolectric tests of the SDK four tools that work together. A dynamic proxy records the
 * callbacks of any listener interface into a list that other threads can add to. A polling wait
 * idles the main looper before each check, so callbacks posted there have run. A helper hands
 * gateway notifications to the notification engine through a ThreadDispatcher, and a local
 * HttpServer records each request and answers with a set status and body. gateway() points the
 * SDK's REST settings at that server's port, so a test sets a response, acts, then waits on the
 * recorder and on the request list.
 */
package com.ixroto.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a listener of any SDK listener interface that records its callbacks, waiting
 * while the main looper runs (SDK callbacks arrive there), delivery of notifications through the
 * SDK's worker thread, and a local HTTP endpoint answering with set responses.
 */
public final class MobileTestSupport {

    private MobileTestSupport() {
    }

    /** One callback: the method name and its arguments. */
    public static class Event {
        public final String name;
        public final Object[] args;

        Event(String name, Object[] args) {
            this.name = name;
            // A proxy passes null as the arguments of a method without parameters, so a
            // no-argument callback is stored with an empty array and callers never see a null
            // args.
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    public static class Recorder implements InvocationHandler {
        /**
         * CopyOnWriteArrayList because callbacks may be added from SDK threads while the test
         * thread iterates in find and names.
         */
        public final List<Event> events = new CopyOnWriteArrayList<Event>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // The proxy also routes hashCode, equals and toString here; they get identity hash and
            // identity equality, toString gets a fixed name, and none of them is recorded, so
            // printing the listener or putting it in a set adds no events.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : "Recorder";
            }
            // Every listener method is recorded in call order and answered with null.
            events.add(new Event(method.getName(), args));
            return null;
        }

        /** Waits for the first callback of that name, and returns it. */
        public Event await(final String name) {
            // The message is built once, before waiting, so a timeout reports the events seen when
            // the wait began, not when it ended.
            awaitCondition(name + " after " + events, new Condition() {
                @Override
                public boolean holds() {
                    return find(name) != null;
                }
            });
            // Returns the earliest matching event, which can predate this call if the same
            // callback fired before.
            return find(name);
        }

        public Event find(String name) {
            for (Event event : events) {
                if (event.name.equals(name)) {
                    return event;
                }
            }
            return null;
        }

        public List<String> names() {
            List<String> names = new ArrayList<String>();
            for (Event event : events) {
                names.add(event.name);
            }
            return names;
        }
    }

    /**
     * The cast holds because the proxy implements exactly the one interface type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T listener(Class<T> type, Recorder recorder) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, recorder);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void awaitCondition(String what, Condition condition) {
        // Wall-clock deadline; each pass idles the main looper first, so callbacks queued there
        // run before the condition is checked, then sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is still reported as a timeout.
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Hands a {"notificationMessage":...} message to the engine on the SDK's worker thread. */
    public static void deliver(final String message) {
        new ThreadDispatcher().dispatchTask(new Runnable() {
            @Override
            public void run() {
                NotificationEngine.getInstance().onMessageReceived(message);
            }
        });
    }

    /** The SDK configured for the user, its REST calls going over HTTP to a new local endpoint; the endpoint. */
    public static HttpFixture gateway(String userName) throws Exception {
        // The context is assigned first so it is set by the time Configuration.getInstance() runs.
        Globals.applicationContext = RuntimeEnvironment.getApplication();
        Configuration.getInstance();
        HttpFixture gateway = new HttpFixture();
        // The fixture is created before these settings because its port is known only once the
        // server is bound; Config fields are static, so they stay set until the next call
        // overwrites them.
        Config.requestHttpProtocol = true;
        Config.restServerIp = "localhost";
        Config.restServerPort = gateway.port();
        Config.userName = userName;
        return gateway;
    }

    /** A local HTTP endpoint. Each request is recorded and answered with the set response. */
    public static class HttpFixture implements HttpHandler {
        public static class Request {
            public final String method;
            public final String path;
            public final String body;

            Request(String method, String path, String body) {
                this.method = method;
                this.path = path;
                this.body = body;
            }
        }

        public final List<Request> requests = new CopyOnWriteArrayList<Request>();
        private final HttpServer server;
        /**
         * Volatile because respond() runs on the test thread while handle() reads these on the
         * server's thread; until a test sets otherwise, every request gets 200 with an empty JSON
         * object.
         */
        private volatile int status = 200;
        private volatile String response = "{}";

        public HttpFixture() throws Exception {
            // Port 0 lets the system pick a free port, read back by port(); backlog 0 means the
            // system default, and context "/" matches every path.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", this);
            server.start();
        }

        public int port() {
            return server.getAddress().getPort();
        }

        /**
         * Applies to requests handled after the call, so tests set it before the action that sends
         * the request.
         */
        public void respond(int status, String response) {
            this.status = status;
            this.response = response;
        }

        public Request awaitRequest(final int count) {
            awaitCondition("HTTP request " + count, new Condition() {
                @Override
                public boolean holds() {
                    return requests.size() >= count;
                }
            });
            // count is 1-based: awaitRequest(2) waits until at least two requests arrived and
            // returns the second, even if more have come since.
            return requests.get(count - 1);
        }

        @Override
        public void handle(HttpExchange exchange) {
            try {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole body; read returns -1 at the end, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                // Recorded before the response is sent, so a test can see the request while the
                // SDK still waits for its answer; the path keeps any query string of the URI.
                requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body.toString("UTF-8")));
                byte[] bytes = response.getBytes("UTF-8");
                // bytes.length fixes the Content-Length; an empty response string gives 0, which
                // HttpExchange treats as a chunked body of any length.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                // A failure closes the exchange without a reply; the request is recorded only if
                // the failure came after reading the body.
                exchange.close();
            }
        }

        public void stop() {
            // Delay 0 stops at once without waiting for open exchanges; each test's tearDown calls
            // it so servers do not pile up between tests.
            server.stop(0);
        }
    }
}
