/*
 * Java-WebSocket client that owns one socket to the notification server and passes its lifecycle
 * callbacks on to registered KandyWebSocketNotificationListener objects. Callers construct it with
 * the server URI, call create so a TLS socket is installed for wss URIs, then connect. Incoming
 * text is parsed into events by KandyWebSocketConnectionHandler before being handed to each
 * listener. Listeners live in a lazily created set that the register, unregister and callback
 * methods share.
 */
package com.ixroto.kandy.communication.websocket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.IKandyConnectionDispatcher;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class KandyWebSocketConnection extends WebSocketClient implements IKandyConnectionDispatcher {
    private static final String TAG = KandyWebSocketConnection.class.getSimpleName();
    /**
     * Null until the first registration; each callback skips notification while it is null.
     */
    protected Set<KandyWebSocketNotificationListener> mListeners;

    public KandyWebSocketConnection(URI serverURI) {
        super(serverURI);
    }

    private void selfSignedCertificate(){
        KandyLog.d(TAG, "selfSignedCertificate: ");
        try {
            // Initializing with null arguments uses the platform's default key and trust managers.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            // The TLS socket has to be set before connect; if any step throws, the failure is only
            // logged and no socket is set here.
            setSocket(sslContext.getSocketFactory().createSocket());
        } catch (NoSuchAlgorithmException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        } catch (KeyManagementException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            KandyLog.e(TAG, "create:  " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void connect() {
        KandyLog.d(TAG, "connect: ");
        super.connect();
    }

    /**
     * The socket is SSL if protocol is WSS (secure web socket protocol), otherwise protocol is WS (standart protocol)
     */
    public void create() {
        KandyLog.d(TAG, "create: ");
        // The scheme comparison is case-sensitive, so only a lowercase wss URI gets the TLS
        // socket.
        if(uri.getScheme().equals("wss")) {
            selfSignedCertificate();
        }
    }

    public void disconnect() {
        KandyLog.d(TAG, "disconnect: ");
        super.close();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        KandyLog.d(TAG, "onClose: code: " + code + " reason: " + reason + " remote: " + remote);
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketDisconnected(code, reason, remote);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        KandyLog.d(TAG, "onError: ex: " + ex);
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketFailedWithError(ex);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        KandyLog.d(TAG, "onMessage: message: " + message);
        // handleMessage returns null for text it cannot turn into an event, and listeners then
        // receive that null list.
        ArrayList<IKandyEvent> events = KandyWebSocketConnectionHandler.handleMessage(message);
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onMessagesReceived(events);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        KandyLog.d(TAG, "onOpen: handshakedata: " + handshakedata);
        if(mListeners != null) {
            for (KandyWebSocketNotificationListener listener: mListeners) {
                listener.onSocketConnected();
            }
        }
    }


    public void registerNotificationListener(KandyWebSocketNotificationListener listener) {
        if(mListeners == null) {
            // A HashSet ignores a second registration of the same listener, so each listener is
            // called once per callback.
            mListeners = new HashSet<>();
        }
        mListeners.add(listener);
    }

    @Override
    public void send(JSONObject data) throws IOException {
        KandyLog.d(TAG, "send: data: " + data);
        // The JSON is sent as a text frame holding its string form.
        super.send(data.toString());
    }

    public void unregisterNotificationListener(KandyWebSocketNotificationListener listener) {
        if(mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
