package com.teltelin.comm.security;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of the login handshake. ZH1 carries the user name and the client's ephemeral
 * EC (P-256) public key; the server answers ZH4 with its own. Both derive the ECDH secret; the
 * client proves the password in ZH2 with HMAC-SHA256(password, secret), and the session cipher
 * key is SHA-256(secret). The password itself never goes on the wire.
 */
public final class HandshakeEncoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private KeyPair keyPair;
    private String password;
    private byte[] secret;

    /**
     * Builds the ZH1 payload: 1, user length (1), user, LE16 key length, public key (X.509).
     */
    public byte[] encode(String userId, String password) throws GeneralSecurityException {
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keyPair = generator.generateKeyPair();
        byte[] user = userId.getBytes(UTF8);
        byte[] key = keyPair.getPublic().getEncoded();
        byte[] out = new byte[1 + 1 + user.length + 2 + key.length];
        out[0] = 1;
        out[1] = (byte) user.length;
        System.arraycopy(user, 0, out, 2, user.length);
        out[2 + user.length] = (byte) (key.length & 0xFF);
        out[3 + user.length] = (byte) (key.length >> 8);
        System.arraycopy(key, 0, out, 4 + user.length, key.length);
        return out;
    }

    /**
     * Takes the server's public key from ZH4 and builds the ZH2 payload: 2, the 32-byte proof.
     */
    public byte[] finish(byte[] serverKey) throws GeneralSecurityException {
        PublicKey server = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(serverKey));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(server, true);
        secret = agreement.generateSecret();
        byte[] proof = proof(password, secret);
        byte[] out = new byte[1 + proof.length];
        out[0] = 2;
        System.arraycopy(proof, 0, out, 1, proof.length);
        return out;
    }

    /**
     * The cipher of the session agreed by the handshake.
     */
    public SessionCipher getCipher() throws GeneralSecurityException {
        return new SessionCipher(MessageDigest.getInstance("SHA-256").digest(secret));
    }

    static byte[] proof(String password, byte[] secret) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password.getBytes(UTF8), "HmacSHA256"));
        return mac.doFinal(secret);
    }
}
