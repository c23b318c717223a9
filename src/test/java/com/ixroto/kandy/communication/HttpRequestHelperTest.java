/*
 * Runs HttpRequestHelper against a local com.sun HttpServer whose reply code and body each test
 * sets, and checks how replies map to parseResponse or to onResponseFailed codes. call() stores
 * mCode and mBody for the server handler, sends a GET with a two-entry query, and returns the
 * string the response handler recorded. call reads that string right after execute, so execute is
 * expected to run the callback before it returns. The connection listener registered in setUp
 * records the invalid-user, expired and unsupported notifications that token and version refusals
 * raise.
 */
package com.ixroto.kandy.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.base.KandyFileResponseHandler;
import com.ixroto.kandy.port.network.IKandyConnectivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The REST reply envelope {status, message, result} and the HTTP codes the SDK treats apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestHelperTest {

    private HttpServer mServer;
    private String mBaseUrl;
    /**
     * The HTTP status the handler replies with; call sets it before each request.
     */
    private int mCode;
    /**
     * The reply body the handler sends; call sets it before each request.
     */
    private String mBody;
    /**
     * The path and raw query of the last request the handler served.
     */
    private String mQuery;
    private final List<String> mNotifications = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; mBaseUrl reads the chosen port back after
        // start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getRawQuery keeps the percent-encoding, so the assertion sees the query exactly
                // as the client sent it.
                mQuery = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery();
                byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, so a non-ASCII body would still be framed
                // correctly.
                exchange.sendResponseHeaders(mCode, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Each test initializes the SDK afresh before registering its connection listener.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
        Kandy.getAccess().registerNotificationListener(new KandyConnectServiceNotificationListener() {
            @Override public void onConnectionStateChanged(KandyConnectionState state) { }
            // The error text is the reply body; trim strips surrounding whitespace so the list
            // compares against the bare bodies.
            @Override public void onInvalidUser(String error) { mNotifications.add("invalid " + error.trim()); }
            @Override public void onSessionExpired(String error) { mNotifications.add("expired " + error.trim()); }
            @Override public void onSDKNotSupported(String error) { mNotifications.add("unsupported " + error.trim()); }
            @Override public void onSocketConnected() { }
            @Override public void onSocketConnecting() { }
            @Override public void onSocketDisconnected() { }
            @Override public void onSocketFailedWithError(String error) { }
        });
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String call(int code, String body) {
        mCode = code;
        mBody = body;
        final String[] outcome = new String[1];
        HttpQuery query = new HttpQuery();
        // The space and ampersand must be encoded as + and %26 to keep the value whole; the first
        // test checks the query for exactly "key=a+b%26c&n=3".
        query.add("key", "a b&c");
        query.add("n", 3);
        HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.GET, mBaseUrl, "v1.3/users/x", query, null,
                new KandyBaseResponseHandler(null) {
                    @Override
                    public void parseResponse(JSONObject result) {
                        outcome[0] = "ok " + result;
                    }

                    @Override
                    public void onResponseFailed(int responseCode, String responseString) {
                        // Only the code is kept, so the assertions compare against "failed
                        // <code>".
                        outcome[0] = "failed " + responseCode;
                    }
                });
        // A null here would mean that no callback had run by the time execute returned.
        return outcome[0];
    }

    @Test
    public void statusZeroGivesTheResultAndOtherStatusesFail() {
        // A 200 reply with status 0 passes its result object to parseResponse.
        assertEquals("ok {\"a\":1}", call(200, "{\"status\":0,\"message\":\"\",\"result\":{\"a\":1}}"));
        assertEquals("/v1.3/users/x?key=a+b%26c&n=3", mQuery);
        // With status 0 but no result field, parseResponse receives null.
        assertEquals("ok null", call(200, "{\"status\":0}"));
        // A non-zero status fails with that status as its code, here 10, even though HTTP returned
        // 200.
        assertEquals("failed 10", call(200, "{\"status\":10,\"message\":\"token expired\"}"));
        // A 200 body that is not JSON fails with 501.
        assertEquals("failed 501", call(200, "<html>"));
        // A 500 reply keeps its own code, while the 404 below maps to 501.
        assertEquals("failed 500", call(500, "{\"error\":\"boom\"}"));
        assertEquals("failed 501", call(404, "Not Found"));
    }

    @Test
    public void tokenAndVersionRefusalsAlsoReachTheConnectionListeners() {
        // 403, 419 and 426 fail with their own codes and also notify the connection listener with
        // the body as error text, in call order.
        assertEquals("failed 403", call(403, "no user"));
        assertEquals("failed 419", call(419, "old"));
        assertEquals("failed 426", call(426, "too old"));
        assertEquals("[invalid no user, expired old, unsupported too old]", mNotifications.toString());
    }

    @Test
    public void canceledDownloadStopsAndIsReported() throws Exception {
        final CountDownLatch resume = new CountDownLatch(1);
        // This context is more specific than "/", so only this path streams. The handler sends one
        // KiB, flushes, then holds the second KiB until resume opens or 10 seconds pass.
        mServer.createContext("/v1.3/devices/content", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "image");
                // Length 0 selects chunked transfer, so the client learns of the end only when the
                // stream closes.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[1024]);
                out.flush();
                try {
                    resume.await(10, TimeUnit.SECONDS);
                    out.write(new byte[1024]);
                    out.close();
                } catch (InterruptedException | IOException e) {
                    // Writing after the client has dropped may throw; closing the exchange ends
                    // the handler in that case.
                    exchange.close();
                }
            }
        });
        final File file = File.createTempFile("download", ".jpg");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        final List<String> outcome = new ArrayList<String>();
        UUID uuid = UUID.randomUUID();
        HttpRequestHelper.getAsyncCancelable(uuid, mBaseUrl, "v1.3/devices/content", new HttpQuery(), null,
                new KandyFileResponseHandler(new KandyResponseProgressListener() {
                    @Override public void onRequestSucceded(Uri result) { outcome.add("downloaded"); ended.countDown(); }
                    // The first progress update shows that the first chunk arrived, so the cancel
                    // below hits a transfer already underway.
                    @Override public void onProgressUpdate(IKandyTransferProgress progress) { started.countDown(); }
                    @Override public void onRequestFailed(int code, String err) { outcome.add("failed " + code); ended.countDown(); }
                }, file));
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // While underway, the executor tracks the transfer under its UUID.
        assertTrue(HttpRequestExecutor.getInstance().isMessageTransfering(uuid));

        // The cancel runs while the server is holding back the second chunk, so the download is
        // cut mid-stream.
        HttpRequestHelper.cancel(uuid, new KandyResponseCancelListener() {
            @Override public void onCancelSucceded() { outcome.add("canceled"); }
            @Override public void onRequestFailed(int code, String err) { outcome.add("cancel failed " + code); }
        });
        // Releasing the server lets its handler finish whether or not the client is still reading.
        resume.countDown();
        assertTrue(ended.await(10, TimeUnit.SECONDS));

        // The cancel listener reports first, then the download fails with 70001; it never reports
        // success.
        assertEquals("[canceled, failed 70001]", outcome.toString());
        assertFalse(HttpRequestExecutor.getInstance().isMessageTransfering(uuid));
        // After the cancel, the executor no longer tracks the UUID and the partly written file has
        // been deleted.
        assertFalse(file.exists());
    }

    @Test
    public void unreachableHostFailsWith1408() {
        // With the server stopped, the connection fails and the request reports code 1408.
        mServer.stop(0);
        assertEquals("failed 1408", call(200, ""));
    }
}
