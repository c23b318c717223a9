package stubs.server.app;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the app server stand-in (AppServer). The byte level of the app protocol as the server
 * speaks it: outer frames ('Z', type, LE16 length, payload), the handshake key agreement (EC P-256
 * ECDH, HMAC-SHA256 password proof, SHA-256 of the secret as the AES-256/GCM session key, 12-byte
 * nonce before each ciphertext) and little/big-endian helpers.
 */
final class Wire {
    private static final SecureRandom random = new SecureRandom();

    private Wire() {
    }

    static void writeFrame(OutputStream out, byte type, byte[] payload) throws IOException {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 'Z';
        frame[1] = type;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        out.write(frame);
        out.flush();
    }

    /** Reads an outer frame after its 'Z': returns {type} + payload. */
    static byte[][] readFrame(DataInputStream in) throws IOException {
        byte type = in.readByte();
        byte[] payload = new byte[in.readUnsignedByte() | (in.readUnsignedByte() << 8)];
        in.readFully(payload);
        return new byte[][] { { type }, payload };
    }

    static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    static byte[] agree(KeyPair own, byte[] peerKey) throws GeneralSecurityException {
        PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerKey));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own.getPrivate());
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }

    static byte[] proof(String password, byte[] secret) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(secret);
    }

    static SecretKeySpec sessionKey(byte[] secret) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES");
    }

    static byte[] encrypt(SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(nonce, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    static byte[] decrypt(SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    static int le16(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    static void putLe16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    static void putLe32(byte[] b, int i, long v) {
        for (int k = 0; k < 4; k++) {
            b[i + k] = (byte) (v >> (8 * k));
        }
    }

    static void putBe(byte[] b, int i, long v, int size) {
        for (int k = 0; k < size; k++) {
            b[i + k] = (byte) (v >> (8 * (size - 1 - k)));
        }
    }

    static long be(byte[] b, int i, int size) {
        long v = 0;
        for (int k = 0; k < size; k++) {
            v = (v << 8) | (b[i + k] & 0xFF);
        }
        return v;
    }

    /** An inner frame of a family with kind and version: opcode, kind, version, LE16 length, payload. */
    static byte[] family(char opcode, char kind, int version, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) opcode;
        frame[1] = (byte) kind;
        frame[2] = (byte) version;
        putLe16(frame, 3, payload.length);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    /**
     * The numbers of an address book part ('#o' data): per contact its name, the field count and,
     * with fields, per field a flag and the number, then the main number; strings are a length
     * byte and UTF-8.
     */
    static List<String> addressBookNumbers(byte[] data) {
        List<String> numbers = new ArrayList<String>();
        int p = 0;
        while (p < data.length) {
            p += 1 + (data[p] & 0xFF);
            int fields = data[p++] & 0xFF;
            for (int i = 0; i < fields; i++) {
                int length = data[p + 1] & 0xFF;
                numbers.add(new String(data, p + 2, length, StandardCharsets.UTF_8));
                p += 2 + length;
            }
            if (fields > 0) {
                p += 1 + (data[p] & 0xFF);
            }
        }
        return numbers;
    }

    /** service (1), id length (1), id. */
    static byte[] userId(int service, String id) {
        byte[] bytes = id.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[2 + bytes.length];
        out[0] = (byte) service;
        out[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, out, 2, bytes.length);
        return out;
    }

    static byte[] concat(byte[]... parts) {
        int size = 0;
        for (byte[] part : parts) {
            size += part.length;
        }
        byte[] out = new byte[size];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
