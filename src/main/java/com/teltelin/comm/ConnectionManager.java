/*
 * Runs the app server session on one login thread at a time, steered by volatile flags and a
 * shared lock. connect, stop, pause, resume, setEnabled and the network callbacks change the
 * flags, close the socket or notify the lock, and the thread rechecks them between steps. Each
 * pass of runConnection waits while paused or disabled, checks the network and logs in. It then
 * attaches the MessageSender to the socket's output and cipher, reads frames until an error, backs
 * off and retries. State changes reach observers and the ConnectivityMonitor through setState.
 */
package com.teltelin.comm;

import android.content.SharedPreferences;
import android.os.Build;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.handler.CommManager;
import com.teltelin.comm.message.ClientFinishMessage;
import com.teltelin.comm.message.ClientHelloMessage;
import com.teltelin.comm.message.HandshakeMessage;
import com.teltelin.comm.message.LoginSource;
import com.teltelin.comm.message.LoginTimeMessage;
import com.teltelin.comm.message.MSTerminationRequestMessage;
import com.teltelin.comm.message.MachineTypeMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.comm.message.MessageRegistry;
import com.teltelin.comm.message.ServerStatus;
import com.teltelin.comm.message.StartMessage;
import com.teltelin.comm.message.StatusMessage;
import com.teltelin.comm.message.TcpMessageReader;
import com.teltelin.comm.message.WatchdogPingMessage;
import com.teltelin.comm.security.HandshakeEncoder;
import com.teltelin.comm.security.SessionCipher;
import com.teltelin.config.FeatureFlags;
import com.teltelin.connection.ConnectionInfo;
import com.teltelin.connection.ConnectionStep;
import com.teltelin.logging.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The connection to the app server. connect() starts a thread that logs in (socket, start and
 * test messages, the ZH handshake that agrees the session cipher and checks the password, "T" /
 * "TSD", the login message and its status, the login time report), reads the session's frames
 * and hands them to the message dispatcher, and logs in again when the connection drops.
 * Observers get the ConnectionState values.
 */
public class ConnectionManager extends Observable implements Observer, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Limit, in milliseconds, for the socket connect and for each read during login.
     */
    static final int LOGIN_TIMEOUT = 15000;
    /**
     * Read timeout of a logged-in session; a quiet period this long triggers a watchdog ping.
     */
    static final int PING_INTERVAL = 30000;
    static final int RETRY_DELAY = 1000;
    /**
     * Upper bound of the retry back-off, and the wait between network checks while offline.
     */
    static final int MAX_RETRY_DELAY = 30000;

    /**
     * Set by each login thread to its manager, so the static getCipher finds the session of the
     * calling reader thread.
     */
    private static final ThreadLocal<ConnectionManager> reading = new ThreadLocal<ConnectionManager>();
    private static volatile InetAddress localAddress;

    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private final MessageSender sender = new MessageSender();
    private final ConnectivityMonitor monitor = new ConnectivityMonitor(this);
    private final ArrayList<ConnectionInfo> attempts = new ArrayList<ConnectionInfo>();
    /**
     * Guards thread replacement and is the monitor the login thread waits on. resume, setEnabled,
     * stop and the network callbacks notify it to wake the thread.
     */
    private final Object lock = new Object();

    private volatile ConnectionState state = ConnectionState.IDLE;
    private volatile String username;
    private volatile String password;
    /**
     * True until connect, and again after stop, refused credentials or a server termination;
     * together with thread it decides isCurrent.
     */
    private volatile boolean stopped = true;
    private volatile boolean paused;
    private volatile boolean enabled = true;
    /**
     * Set when the server sends a termination request; it keeps runConnection from retrying.
     */
    private volatile boolean terminated;
    private volatile Socket socket;
    private volatile SessionCipher cipher;
    private volatile Thread thread;
    /**
     * Set only by the login thread. After the first successful login, later login time reports
     * name LoginSource.Other.
     */
    private boolean loggedInBefore;
    private int terminationFlag;
    private int loginState;

    public ConnectionManager(ConnectivityChecker checker) {
        checker.addObserver(this);
    }

    /** The connection kind told to the server in the start message. */
    protected byte getConnectionKind() {
        return StartMessage.MAIN;
    }

    /**
     * Logs in with the given credentials, ending any session first. Returns true once the login
     * thread runs.
     */
    public boolean connect(String username, String password) {
        synchronized (lock) {
            this.username = username;
            this.password = password;
            // Ends any earlier session first. stop takes the same lock, which a Java monitor lets
            // the holding thread enter again.
            stop();
            stopped = false;
            terminated = false;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread passes itself so each loop can tell whether it is still the
                    // current one after a later connect or stop.
                    runConnection(Thread.currentThread());
                }
            });
            thread.setName(getClass().getSimpleName());
            thread.start();
        }
        return true;
    }

    /**
     * Ends the session and the login thread; nothing reconnects until the next connect.
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            if (thread != null) {
                // The interrupt wakes a thread waiting on the lock, and closing the socket ends a
                // blocking read. The old thread then sees it is no longer current and exits.
                thread.interrupt();
                thread = null;
            }
            closeSocket();
            state = ConnectionState.IDLE;
            lock.notifyAll();
        }
    }

    /** Closes the session and holds off reconnecting until resume. */
    public void pause() {
        // Not under the lock: closing the socket makes the session's read fail. After its back-off
        // wait, the loop finds paused set and waits for resume.
        paused = true;
        closeSocket();
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            this.enabled = enabled;
            lock.notifyAll();
        }
    }

    public ConnectionState getState() {
        return state;
    }

    private void setState(ConnectionState newState) {
        state = newState;
        Logger.Logger.info(getClass().getSimpleName() + ": state " + newState);
        setChanged();
        // An observer's exception is logged so it cannot end the login thread; the monitor is told
        // after the observers either way.
        try {
            notifyObservers(newState);
        } catch (RuntimeException e) {
            Logger.Logger.error(getClass().getSimpleName() + ": observer failed on " + newState + ": " + e);
            e.printStackTrace();
        }
        monitor.onStateChanged(newState);
    }

    private void runConnection(Thread me) {
        reading.set(this);
        int delay = RETRY_DELAY;
        while (isCurrent(me)) {
            synchronized (lock) {
                // waitLock(0) waits with no timeout until resume, setEnabled, stop or another
                // notify.
                while (isCurrent(me) && (paused || !enabled)) {
                    waitLock(0);
                }
            }
            if (!isCurrent(me)) {
                break;
            }
            // Offline, or wifi-only while off Wi-Fi: waits up to MAX_RETRY_DELAY, or less if a
            // network change notifies the lock, then checks again without growing the back-off.
            if (!ConnectivityChecker.isConnected() || !isWifiOnly("featureEnable_wifiOnly")) {
                setState(ConnectionState.NO_INTERNET);
                synchronized (lock) {
                    waitLock(MAX_RETRY_DELAY);
                }
                continue;
            }
            setState(ConnectionState.CONNECTING);
            boolean loggedIn = false;
            Socket s = new Socket();
            // Published before login, so closeSocket from stop, pause or the network callbacks can
            // break a login still in progress.
            socket = s;
            TcpMessageReader reader = new TcpMessageReader(dispatcher);
            try {
                DataInputStream in = login(s, reader);
                if (in == null) {
                    if (isCurrent(me)) {
                        // Refused credentials are not retried: stopped ends this loop and any
                        // reconnection until the next connect.
                        stopped = true;
                        setState(ConnectionState.WRONG_CREDENTIALS);
                    }
                    break;
                }
                loggedIn = true;
                loggedInBefore = true;
                // A successful login resets the back-off, so the next drop retries after one
                // second again.
                delay = RETRY_DELAY;
                setState(ConnectionState.CONNECTED);
                readSession(in, reader);
            } catch (IOException e) {
                Logger.Logger.warn(getClass().getSimpleName() + ": connection ended: " + e);
            } catch (GeneralSecurityException e) {
                Logger.Logger.error(getClass().getSimpleName() + ": handshake failed: " + e);
            } catch (RuntimeException e) {
                Logger.Logger.error(getClass().getSimpleName() + ": bad server data: " + e);
            } finally {
                if (isCurrent(me)) {
                    // Only the current thread detaches the sender, so a thread replaced by connect
                    // cannot detach the newer session's sender.
                    sender.attach(null, null);
                }
                try {
                    s.close();
                } catch (IOException e) {
                    Logger.Logger.debug(getClass().getSimpleName() + ": close " + e);
                }
            }
            if (!isCurrent(me)) {
                break;
            }
            if (loggedIn) {
                setState(ConnectionState.LOGGED_OUT);
            }
            if (terminated) {
                stopped = true;
                setState(ConnectionState.DISCCONECTED);
                break;
            }
            synchronized (lock) {
                waitLock(delay);
            }
            // The wait doubles after each failed pass up to the cap: 1, 2, 4, 8, 16, then 30
            // seconds.
            delay = Math.min(delay * 2, MAX_RETRY_DELAY);
        }
    }

    private boolean isCurrent(Thread me) {
        // A thread stays current only while stopped is false and it is still the thread connect
        // started last.
        return !stopped && thread == me;
    }

    private void waitLock(long millis) {
        try {
            // With millis 0 this waits until notified; every caller holds lock, as Object.wait
            // requires.
            lock.wait(millis);
        } catch (InterruptedException e) {
            // stop() or connect() interrupts a thread that is no longer current; its loop ends
        }
    }

    /**
     * Runs the login steps. Returns the session's input, null when the server refuses the
     * credentials.
     */
    private DataInputStream login(Socket s, TcpMessageReader reader) throws IOException, GeneralSecurityException {
        // One record per attempt, kept in attempts and sent with the login time report.
        ConnectionInfo attempt = new ConnectionInfo();
        attempts.add(attempt);
        InetSocketAddress server = getMiniServerAddress();
        attempt.address = server;
        attempt.port = server.getPort();
        attempt.startedAt = System.currentTimeMillis();
        s.connect(server, LOGIN_TIMEOUT);
        attempt.connectToMsTime = (int) (System.currentTimeMillis() - attempt.startedAt);
        attempt.ip = s.getInetAddress().getAddress();
        // Remembered for getLocalAddress; the field is static, so it holds the latest connection
        // of any manager.
        localAddress = s.getLocalAddress();
        step(attempt, ConnectionStep.SOCKET_CONNECTED);
        // Every login read below fails after LOGIN_TIMEOUT of silence.
        s.setSoTimeout(LOGIN_TIMEOUT);
        s.setTcpNoDelay(true);
        OutputStream out = s.getOutputStream();
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));

        new StartMessage(getConnectionKind()).writeTo(out);
        step(attempt, ConnectionStep.CLIENT_SENT_START_MESSAGE);
        // The server's test message is the four bytes 'Z', 'T', 0, 0. Any other byte, or the end
        // of the stream, fails the login.
        expect(in, 'Z', 'T', 0, 0);
        step(attempt, ConnectionStep.SERVER_SENT_TEST_MESSAGE);

        HandshakeEncoder encoder = new HandshakeEncoder();
        new HandshakeMessage(username, password, encoder).writeTo(out);
        step(attempt, ConnectionStep.CLIENT_SENT_FIRST_ZH);
        ClientHelloMessage hello = (ClientHelloMessage) readFrame(in, reader);
        step(attempt, ConnectionStep.SERVER_SENT_ZH4);
        long started = System.currentTimeMillis();
        // encoder.finish computes the proof from the server key; the time it takes is recorded in
        // the attempt.
        byte[] proof = encoder.finish(hello.getServerKey());
        attempt.timeToCalculateServerHello = (int) (System.currentTimeMillis() - started);
        // Frame header: 'Z', 'H', then the proof length as two bytes, low byte first. A 300-byte
        // proof gives 44 and 1.
        out.write(new byte[] { 'Z', 'H', (byte) proof.length, (byte) (proof.length >> 8) });
        out.write(proof);
        step(attempt, ConnectionStep.CLIENT_SENT_SECOND_ZH);
        ServerStatus status = ((ClientFinishMessage) readFrame(in, reader)).getStatus();
        attempt.responseCode = status.getCode();
        step(attempt, ConnectionStep.SERVER_SENT_ZH5);
        if (status == ServerStatus.WRONG_CREDENTIALS) {
            return null;
        } else if (status != ServerStatus.OK) {
            throw new IOException("Server status " + status);
        }
        // The cipher is kept only once the server accepts the handshake; the sender receives it
        // after the "TSD" reply.
        cipher = encoder.getCipher();

        out.write('T');
        step(attempt, ConnectionStep.CLIENT_SENT_T);
        expect(in, 'T', 'S', 'D');
        step(attempt, ConnectionStep.SERVER_SENT_TSD);

        // From here on, messages go through the sender attached to this socket's output and cipher
        // instead of raw writes.
        sender.attach(out, cipher);
        sender.send(new MachineTypeMessage(Build.MODEL));
        step(attempt, ConnectionStep.CLIENT_SENT_LOGIN_MESSAGE);
        status = ((StatusMessage) readFrame(in, reader)).getStatus();
        if (status == ServerStatus.WRONG_CREDENTIALS) {
            return null;
        } else if (status != ServerStatus.OK) {
            throw new IOException("Server status " + status);
        }
        step(attempt, ConnectionStep.CLIENT_SENT_LOGIN_TIME_MESSAGE);
        // The reported login time runs from the start of the first recorded attempt, so retries
        // count towards it.
        sender.send(new LoginTimeMessage(System.currentTimeMillis() - attempts.get(0).startedAt, attempts,
                loggedInBefore ? LoginSource.Other : LoginSource.OpenApp, loggedInBefore));
        // From here, the read timeout becomes the ping interval that readSession relies on.
        s.setSoTimeout(PING_INTERVAL);
        return in;
    }

    private static void step(ConnectionInfo attempt, ConnectionStep step) {
        attempt.state = step;
        // Both the state and error fields hold the latest step, so a failed attempt records how
        // far it got.
        attempt.errorCode = step;
        attempt.step = step.getCode();
    }

    private static void expect(DataInputStream in, int... bytes) throws IOException {
        for (int b : bytes) {
            int read = in.read();
            // in.read returns -1 at the end of the stream, which never matches and so fails too.
            if (read != b) {
                throw new IOException("Unexpected byte " + read + " in login, wanted " + b);
            }
        }
    }

    private static Message2 readFrame(DataInputStream in, TcpMessageReader reader) throws IOException {
        // Every frame begins with 'Z', read here before the reader parses the rest.
        expect(in, 'Z');
        return reader.readMessage(in);
    }

    /**
     * Reads frames until the connection ends. A quiet server gets a watchdog ping; no answer to
     * it within another interval ends the connection.
     */
    private void readSession(DataInputStream in, TcpMessageReader reader) throws IOException {
        boolean pingPending = false;
        while (!stopped) {
            int first;
            try {
                first = in.read();
            } catch (SocketTimeoutException e) {
                // Two timeouts in a row with no byte in between end the connection, so a silent
                // server is noticed within 30 to 60 seconds.
                if (pingPending) {
                    throw new IOException("No watchdog reply");
                }
                sender.send(new WatchdogPingMessage());
                pingPending = true;
                continue;
            }
            // Any byte from the server counts as a reply.
            pingPending = false;
            if (first < 0) {
                throw new EOFException("Server closed the connection");
            } else if (first != 'Z') {
                throw new IOException("Bad frame start " + first);
            }
            Message2 message;
            try {
                message = reader.readMessage(in);
            } catch (MessageParseException e) {
                Logger.Logger.warn(getClass().getSimpleName() + ": skipped frame: " + e.getMessage());
                continue;
            }
            if (message instanceof MSTerminationRequestMessage) {
                terminationFlag = ((MSTerminationRequestMessage) message).getTerminationCode();
                loginState = terminationFlag;
                terminated = true;
            }
            if (message != null) {
                // The termination request is dispatched before the session ends, so handlers see
                // it; the exception below then makes runConnection stop retrying.
                getMessageDispatcher().dispatch(message);
            }
            if (terminated) {
                throw new IOException("Terminated by the server, code " + terminationFlag);
            }
        }
    }

    private void closeSocket() {
        // Clears the field first so later calls find no socket; the login thread still closes its
        // own socket in its finally block.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.Logger.debug(getClass().getSimpleName() + ": close " + e);
            }
        }
    }

    /** Network changes from the ConnectivityChecker: a lost network, or wifi-only off Wi-Fi, ends the session at once. */
    @Override
    public void update(Observable observable, Object connected) {
        // Closing the socket wakes a blocked read with an exception. The notify wakes a thread
        // waiting offline so it checks the network at once.
        if (Boolean.FALSE.equals(connected) || !isWifiOnly("featureEnable_wifiOnly")) {
            closeSocket();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        refreshNetworkPolicy();
    }

    /** Wakes the login thread so it checks the network and its flags again; wifi-only off Wi-Fi ends the session. */
    public void refreshNetworkPolicy() {
        if (!isWifiOnly("featureEnable_wifiOnly")) {
            closeSocket();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** The app server, the first "host:port" of the serverAddrList flag, resolved. */
    public InetSocketAddress getMiniServerAddress() throws UnknownHostException {
        // Only the first comma-separated entry is used. The host is the text before the last colon
        // and the port the digits after it, so each entry needs a colon. For "h:4000,k:5000" this
        // resolves h on port 4000.
        String entry = FeatureFlags.getServerAddrList().split(",")[0].trim();
        int colon = entry.lastIndexOf(':');
        return new InetSocketAddress(InetAddress.getByName(entry.substring(0, colon)), Integer.parseInt(entry.substring(colon + 1)));
    }

    public String getServerGroup() {
        return FeatureFlags.getServerAddrList();
    }

    /** The cipher of the session whose reader thread calls. */
    public static SessionCipher getCipher() {
        return reading.get().cipher;
    }

    public MessageDispatcher getMessageDispatcher() {
        return dispatcher;
    }

    public final MessageRegistry getMessageRegistry() {
        return getMessageDispatcher();
    }

    public final MessageDispatcher getMessageRouter() {
        return getMessageDispatcher();
    }

    public final MessageSender getMessageSender() {
        return sender;
    }

    public final MessageSender getSender() {
        return sender;
    }

    public final MessageSender getTransport() {
        return sender;
    }

    public final MessageSender getMessageQueue() {
        return sender;
    }

    public final MessageSender getMessageObserver() {
        return sender;
    }

    public final CommManager getCommManager() {
        return CommManager.getInstance();
    }

    /**
     * The connection chat frames go through: the application's push connection while it is
     * logged in, else this one.
     */
    public ConnectionManager getPushConnectionManager() {
        TeltelinApplication app = TeltelinApplication.getInstance();
        ConnectionManager push = app.getPushConnectionManager();
        // The push connection is used only when it exists, this is the application's main
        // connection and the push one is logged in; any other case falls back to this one.
        if (push != null && app.getConnectionManager() == this && push.getState() == ConnectionState.CONNECTED) {
            return push;
        }
        return this;
    }

    public final void send(Message2 message) throws IOException {
        sender.send(message);
    }

    public final ConnectivityMonitor getConnectivityMonitor() {
        return monitor;
    }

    public final ConnectivityMonitor getConnectivityIndicator() {
        return monitor;
    }

    public final ConnectivityMonitor getNetworkMonitor() {
        return monitor;
    }

    public final boolean hasInternetAccess() {
        return ConnectivityChecker.isConnected();
    }

    public final int getTerminationFlag() {
        return terminationFlag;
    }

    public final void setTerminationFlag(int flag) {
        terminationFlag = flag;
    }

    public final int getLoginState() {
        return loginState;
    }

    public final void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /** Puts the connection in a state by its code; 0 (IDLE, as for a user not validated yet) ends any session and login. */
    public final void setNetworkState(int networkState) {
        // Any other state code changes nothing; a code outside the enum's range throws.
        if (ConnectionState.values()[networkState] == ConnectionState.IDLE) {
            stop();
        }
    }

    /**
     * Whether the application's connection is logged in; before any login (idle, as while a new user
     * registers) whether the device has a network.
     */
    public static boolean isConnected() {
        ConnectionManager manager = TeltelinApplication.getInstance().getConnectionManager();
        // && binds tighter than ||, so this reads as CONNECTED, or IDLE with a network.
        return manager != null && (manager.state == ConnectionState.CONNECTED
                || manager.state == ConnectionState.IDLE && ConnectivityChecker.isConnected());
    }

    /** The device's network as a ConnectionType2 code (4 = Wi-Fi; 0 and 1 carry no video). */
    public static byte getConnectionType() {
        return ConnectivityChecker.getConnectionTypeCode();
    }

    /** The local address of the latest connection to the server. */
    public static InetAddress getLocalAddress() {
        return localAddress;
    }

    public static boolean isOnWifi() {
        return ConnectivityChecker.isOnWifi();
    }

    public static boolean isNetworkUsable() {
        return ConnectivityChecker.isConnected();
    }

    public static boolean isFeatureEnabled(String flag) {
        return FeatureFlags.isEnabled(flag);
    }

    public static boolean isFeatureAllowed(String flag) {
        return FeatureFlags.isEnabled(flag);
    }

    /** Whether the network may be used under a wifi-only flag: the flag is off or the device is on Wi-Fi. */
    public static boolean isWifiOnly(String flag) {
        // With the flag on and the device on mobile data this gives false; with the flag off it
        // gives true on any network.
        return !FeatureFlags.isEnabled(flag) || ConnectivityChecker.isOnWifi();
    }

    public static boolean isWifiOnlyConfirmed() {
        // Reads the stored confirmation, false if it was never set.
        return TeltelinApplication.getInstance().getPreferences().getBoolean("wifi_only_confirmed", false);
    }
}
