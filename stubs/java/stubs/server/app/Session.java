package stubs.server.app;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the app server stand-in (AppServer). One client connection: the login steps (start /
 * test, ZH1 / ZH4, ZH2 / ZH5, T / TSD, the login message and its status), then the client's
 * encrypted frames, each one message, handled by the server.
 */
final class Session implements Runnable {
    static final int PUSH = 1;

    private final AppServer server;
    private final Socket socket;
    private OutputStream out;
    private SecretKeySpec key;
    private int kind;
    private String user;
    private volatile boolean loggedIn;

    Session(AppServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    String user() {
        return user;
    }

    boolean isPush() {
        return kind == PUSH;
    }

    @Override
    public void run() {
        try {
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            if (!login(in)) {
                return;
            }
            while (true) {
                if (in.read() != 'Z') {
                    break;
                }
                byte[][] frame = Wire.readFrame(in);
                handle(Wire.decrypt(key, frame[1]));
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            AppServer.log("session " + user + " ended: " + e);
        } finally {
            close();
            if (loggedIn) {
                server.offline(this);
            }
        }
    }

    private boolean login(DataInputStream in) throws IOException, GeneralSecurityException {
        if (in.read() != 'Z' || in.read() != 'S') {
            return false;
        }
        byte[] start = new byte[in.readUnsignedByte() | (in.readUnsignedByte() << 8)];
        in.readFully(start);
        kind = start[1];
        out.write(new byte[] { 'Z', 'T', 0, 0 });

        if (in.read() != 'Z') {
            return false;
        }
        byte[] zh1 = Wire.readFrame(in)[1];
        int userLength = zh1[1] & 0xFF;
        user = new String(zh1, 2, userLength, StandardCharsets.UTF_8);
        int keyLength = Wire.le16(zh1, 2 + userLength);
        byte[] clientKey = new byte[keyLength];
        System.arraycopy(zh1, 4 + userLength, clientKey, 0, keyLength);
        KeyPair own = Wire.newKeyPair();
        byte[] serverKey = own.getPublic().getEncoded();
        byte[] zh4 = new byte[3 + serverKey.length];
        zh4[0] = 4;
        Wire.putLe16(zh4, 1, serverKey.length);
        System.arraycopy(serverKey, 0, zh4, 3, serverKey.length);
        Wire.writeFrame(out, (byte) 'H', zh4);

        if (in.read() != 'Z') {
            return false;
        }
        byte[] zh2 = Wire.readFrame(in)[1];
        byte[] secret = Wire.agree(own, clientKey);
        byte[] proof = new byte[zh2.length - 1];
        System.arraycopy(zh2, 1, proof, 0, proof.length);
        String password = server.password(user);
        boolean accepted = password != null && MessageDigest.isEqual(proof, Wire.proof(password, secret));
        // ZH5: 5, reserved, the ServerStatus (LE32) at 1028: 0 OK, 1 wrong credentials
        byte[] zh5 = new byte[1032];
        zh5[0] = 5;
        Wire.putLe32(zh5, 1028, accepted ? 0 : 1);
        Wire.writeFrame(out, (byte) 'H', zh5);
        AppServer.log("login " + user + (isPush() ? " (push)" : "") + (accepted ? " accepted" : " refused"));
        if (!accepted) {
            return false;
        }
        key = Wire.sessionKey(secret);
        if (in.read() != 'T') {
            return false;
        }
        out.write(new byte[] { 'T', 'S', 'D' });
        return true;
    }

    /** Sends one inner frame, encrypted. */
    synchronized void send(byte[] inner) {
        try {
            Wire.writeFrame(out, (byte) 'D', Wire.encrypt(key, inner));
        } catch (IOException | GeneralSecurityException e) {
            AppServer.log("send to " + user + " failed: " + e);
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            AppServer.log("close " + e);
        }
    }

    private void handle(byte[] m) {
        switch (m[0]) {
            case 'c':
                if (m[1] == 'D') {
                    // the login message: the device model; the status answers it
                    byte[] status = new byte[5];
                    status[0] = 's';
                    send(status);
                    loggedIn = true;
                    server.online(this);
                } else if (m[1] == 'A') {
                    // alive after a push: action, caller (length byte), extra (LE16 length)
                    int callerLength = m[5] & 0xFF;
                    server.alive(this, new String(m, 8 + callerLength, Wire.le16(m, 6 + callerLength), StandardCharsets.UTF_8));
                } else if (m[1] == 'Z') {
                    int tokenLength = m[6] & 0xFF;
                    int regLength = Wire.le16(m, 7 + tokenLength);
                    server.setPushToken(user, new String(m, 9 + tokenLength, regLength, StandardCharsets.UTF_8));
                }
                break;
            case 'u':
                if (m[1] == '6') {
                    // items: field, then the status byte (7), the image type, LE16 length and image (2 picture),
                    // or a length byte and UTF-8 text (0 nickname, 1 mood)
                    int count = Wire.le16(m, 4);
                    for (int i = 0, at = 6; i < count; i++) {
                        if (m[at] == 7) {
                            server.setStatus(user, m[at + 1]);
                            at += 2;
                        } else if (m[at] == 2) {
                            int length = Wire.le16(m, at + 2);
                            server.setPicture(user, Wire.concat(new byte[] { m[at + 1] }, java.util.Arrays.copyOfRange(m, at + 4, at + 4 + length)));
                            at += 4 + length;
                        } else {
                            server.setProfileField(user, m[at], new String(m, at + 2, m[at + 1] & 0xFF, StandardCharsets.UTF_8));
                            at += 2 + (m[at + 1] & 0xFF);
                        }
                    }
                } else if (m[1] == '9') {
                    int idLength = m[7] & 0xFF;
                    server.profileRequest(this, m[6], new String(m, 8, idLength, StandardCharsets.UTF_8));
                }
                break;
            case 'i':
                if (m[1] == 'a') {
                    int length = m[2] & 0xFF;
                    String to = new String(m, 4, length - 3, StandardCharsets.UTF_8);
                    server.typing(user, m[3], to, m[3 + length - 1]);
                }
                break;
            case '+':
                if (m[1] == 's') {
                    server.chat(this, m);
                } else if (m[1] == 'a') {
                    server.chatAck(user, m);
                }
                break;
            case '#':
                if (m[1] == 'c') {
                    server.addressBookChecksum(this, (int) Wire.be(m, 6, 4));
                } else if (m[1] == 'H') {
                    server.contactHint(this, m[5], new String(m, 7, m[6] & 0xFF, StandardCharsets.UTF_8));
                } else if (m[1] == 'o') {
                    byte[] data = new byte[Wire.le16(m, 3) - 3];
                    System.arraycopy(m, 8, data, 0, data.length);
                    server.addressBook(this, m[5], data);
                } else if (m[1] == 'B') {
                    int userLength = m[6] & 0xFF;
                    String account = new String(m, 7, userLength, StandardCharsets.UTF_8);
                    String password = new String(m, 8 + userLength, m[7 + userLength] & 0xFF, StandardCharsets.UTF_8);
                    send(server.billingAccount(user, m[5] != 0, account, password));
                } else if (m[1] == 's') {
                    // a service subscription: refused ('#V': service, ADD, result 0), no provider stands behind it
                    send(Wire.family('#', 'V', 1, new byte[] { m[5], 1, 0 }));
                }
                break;
            case '*':
                server.callFrame(this, m);
                break;
            case '$':
                if (m[1] == 'g') {
                    send(server.infoResponse());
                }
                break;
            case 'W':
                send(new byte[] { 'W' });
                break;
            default:
                AppServer.log("from " + user + ": not handled " + (char) m[0]);
        }
    }
}
