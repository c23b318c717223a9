/*
 * Checks the app protocol codec with no connection: messages written with writeTo are compared
 * byte by byte against the expected layouts, and frames built here are parsed by a new
 * MessageDispatcher's readMessage. Most frames have a five-byte header made of two opcode
 * characters, a version byte and a little-endian 16-bit payload length, which family builds; the
 * typing, status and call-state frames here use other headers. It also checks that SessionCipher
 * rejects altered frames and frames sealed under another key, and that VideoConferenceMessages
 * builds a message only from marked text.
 */
package com.teltelin.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltelin.OnlineStatus;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.VideoConferenceMessages;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.message.BlockUserMessage;
import com.teltelin.comm.message.ChatAckByMsMessage;
import com.teltelin.comm.message.ChatAckNewMessage;
import com.teltelin.comm.message.ChatAckStatus;
import com.teltelin.comm.message.ChatDeliveryReportMessage;
import com.teltelin.comm.message.IncomingChatNewMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.comm.message.ProfileStatusMessage;
import com.teltelin.comm.message.TypingIndicationMessage;
import com.teltelin.comm.message.VidconJoinNewMessage;
import com.teltelin.comm.message2.FarEndRingingForwardMessage;
import com.teltelin.comm.security.SessionCipher;
import com.teltelin.core.TypingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * Frames of the app protocol without a server: what the client writes, what it reads from the
 * server's layouts, the session cipher and the conference marker.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private static final String UUID = "00112233-4455-6677-8899-aabbccddeeff";
    /**
     * The UUID's sixteen bytes in order, as frames carry them.
     */
    private static final byte[] UUID_BYTES = { 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99,
            (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff };

    @Test
    public void chatAckIsFramedAsPlusA1WithItsSize() throws Exception {
        TypingInfo chat = new TypingInfo();
        chat.userId = new UserId("bob", TServiceId.EOFServiceId);
        chat.uuid = UUID;
        // The distinct bytes of this time make a byte-order mistake visible when it is read back
        // as 8 bytes at offset 21.
        chat.time = new Date(0x0102030405L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChatAckNewMessage(chat).writeTo(out);
        byte[] frame = out.toByteArray();
        // The layout is "+a1", then the size at 3–4 counting bytes after the header, the UUID at
        // 5–20, the time at 21–28, the service code at 29, the name length at 30 and the name from
        // 31.
        assertEquals("+a1", new String(frame, 0, 3));
        assertEquals(frame.length - 5, Message2.parseInt(frame, 3, 2));
        assertArrayEquals(UUID_BYTES, java.util.Arrays.copyOfRange(frame, 5, 21));
        assertEquals(0x0102030405L, com.teltelin.comm.handler.FrameSizes.readLong(frame, 21));
        assertEquals(TServiceId.EOFServiceId.getCode(), frame[29]);
        assertEquals("bob", new String(frame, 31, frame[30]));
    }

    @Test
    public void blockUserIsFramedAsHashU1WithItsSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BlockUserMessage(new UserId("bob", TServiceId.EOFServiceId), true).writeTo(out);
        // The length field is 6 (6, 0): three bytes before the name plus the three bytes of "bob".
        assertArrayEquals(concat(new byte[] { '#', 'u', 1, 6, 0, 1, 1, 3 }, "bob".getBytes()), out.toByteArray());
    }

    @Test
    public void serverChatFramesParse() throws Exception {
        // The time is eight bytes ending in 9 and is read high byte first, so getTime is 9; the
        // name has a 1-byte length (5) and the text a 2-byte little-endian length (2, 0).
        byte[] chat = family('+', 'n', 1, concat(UUID_BYTES, new byte[] { 0, 0, 0, 0, 0, 0, 0, 9, 1, 5 }, "alice".getBytes(),
                new byte[] { 2, 0 }, "hi".getBytes()));
        IncomingChatNewMessage incoming = (IncomingChatNewMessage) read(chat);
        assertEquals("alice", incoming.getChatInfo().userId.getId());
        assertEquals(UUID, incoming.getChatInfo().uuid);
        assertEquals("hi", incoming.getChatInfo().text);
        assertEquals(9, incoming.getChatInfo().time.getTime());

        ChatAckByMsMessage ack = (ChatAckByMsMessage) read(family('+', 'k', 1, concat(UUID_BYTES, new byte[] { 1 })));
        assertEquals(UUID, ack.getMessageId());
        // A status byte of 1 reads as NO_SUCH_USER; the report below carries 0, which reads as OK.
        assertEquals(ChatAckStatus.NO_SUCH_USER, ack.getStatus());

        ChatDeliveryReportMessage report = (ChatDeliveryReportMessage) read(family('+', 'd', 2,
                concat(UUID_BYTES, new byte[] { 1, 3 }, "bob".getBytes(), new byte[] { 0 })));
        assertEquals("bob", report.getUserId().getId());
        assertEquals(ChatAckStatus.OK, report.getStatus());
    }

    @Test
    public void typingAndStatusFramesParse() throws Exception {
        TypingIndicationMessage typing = (TypingIndicationMessage) read(concat(new byte[] { 'i', 'a', 8, 1 }, "alice:".getBytes(),
                new byte[] { 1 }));
        assertEquals("alice", typing.getTypingInfo().userId.getId());
        assertEquals(1, typing.getTypingInfo().typingState);

        ProfileStatusMessage status = (ProfileStatusMessage) read(concat(new byte[] { 'u', 15, 8, 0, 1, 5 }, "alice".getBytes(),
                new byte[] { OnlineStatus.EAway.getCode() }));
        assertEquals("alice", status.getUserId().getId());
        assertEquals(OnlineStatus.EAway, status.getStatus());

        try {
            // '?' is not an opcode the dispatcher reads, so readMessage must throw
            // MessageParseException.
            read(new byte[] { '?', 0 });
            fail("an unknown opcode is a parse error");
        } catch (MessageParseException expected) {
        }
    }

    @Test
    public void farEndRingingForwardReadsCapabilitiesAndCallIdAfterTheCallStateHeader() throws Exception {
        // A call-state header of 'C', 19 and length 8 (8, 0), then four capability bytes with all
        // four flags set, then call id 42 low byte first.
        FarEndRingingForwardMessage forward = (FarEndRingingForwardMessage) read(new byte[] { 'C', 19, 8, 0, 0x43, 0x01, 0, 0, 42, 0, 0, 0 });
        assertEquals(42, forward.getCallId());
        assertTrue(forward.getFrags() && forward.getStreams() && forward.getKeepAlive() && forward.getA2v());
    }

    @Test
    public void sessionCipherRejectsAlteredFrames() throws Exception {
        SessionCipher cipher = new SessionCipher(new byte[32]);
        // A round trip must work; flipping the last bit of the sealed bytes must then make decrypt
        // throw a GeneralSecurityException.
        byte[] sealed = cipher.encrypt("u6".getBytes());
        assertEquals("u6", new String(cipher.decrypt(sealed)));
        sealed[sealed.length - 1] ^= 1;
        try {
            cipher.decrypt(sealed);
            fail("an altered frame must not decrypt");
        } catch (GeneralSecurityException expected) {
        }
        try {
            // Bytes sealed under one key must not open under another.
            new SessionCipher(new byte[32]).decrypt(new SessionCipher(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                    16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32 }).encrypt(new byte[] { 1 }));
            fail("another session's key must not decrypt");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void onlyMarkedChatsAreConferenceMessages() {
        UserId alice = new UserId("alice", TServiceId.EOFServiceId);
        // Text without the marker is not a conference message and gives null.
        assertNull(VideoConferenceMessages.create(alice, "hello"));
        String join = VideoConferenceMessages.MARKER + "join" + CommHandler.SEPARATOR + "come" + CommHandler.SEPARATOR + "42";
        assertTrue(VideoConferenceMessages.create(alice, join) instanceof VidconJoinNewMessage);
    }

    private static Message2 read(byte[] frame) throws Exception {
        return new MessageDispatcher().readMessage(new DataInputStream(new ByteArrayInputStream(frame)));
    }

    private static byte[] family(char opcode, char kind, int version, byte[] payload) {
        // The length is written low byte first; a payload over 65535 bytes would have its length
        // cut to 16 bits.
        return concat(new byte[] { (byte) opcode, (byte) kind, (byte) version, (byte) payload.length, (byte) (payload.length >> 8) },
                payload);
    }

    /**
     * Joins the parts in the order given.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
