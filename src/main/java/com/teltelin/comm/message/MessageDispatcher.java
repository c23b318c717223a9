/*
 * Turns each decrypted inner frame into a message object. readMessage reads the opcode and either
 * hands the rest of the stream to a family reader or reads a length-prefixed payload and picks a
 * class by kind. Observers register per MessageType through the inherited registry. Frames of
 * unknown opcodes, kinds or call states raise MessageParseException.
 */
package com.teltelin.comm.message;

import com.teltelin.CallState2;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.ConversationMessage2;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.FarEndRingingForwardMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the inner (decrypted) frames the server sends and hands each message to the observers of
 * its type. Inner frames start with an opcode; the families that carry a kind and a version are
 * laid out as opcode, kind, version, LE16 length, payload. Call state frames are 'C', the
 * CallState2 code, LE16 length, payload; their parsers read the whole frame, header included.
 */
public class MessageDispatcher extends MessageRegistry {

    /** Chat family ('+'): incoming chat, incoming chat with time, server ack, delivery report. */
    public static final byte CHAT = '+';
    /**
     * Kind letters are looked up only within their family, so they may repeat across families.
     */
    public static final byte CHAT_INCOMING = 'i';
    public static final byte CHAT_INCOMING_NEW = 'n';
    public static final byte CHAT_ACK_BY_MS = 'k';
    public static final byte CHAT_DELIVERY_REPORT = 'd';
    /** Session family ('#'): last seen, termination, address book, billing, system text. */
    public static final byte SESSION = '#';
    public static final byte LAST_SEEN = 'l';
    public static final byte TERMINATION = 'm';
    public static final byte ADDRESS_BOOK_CHECKSUM = 'c';
    public static final byte SYSTEM_TEXT = 's';
    public static final byte AUTHENTICATION = 'a';
    public static final byte BILLING_CREDENTIALS = 'b';
    /**
     * 'n' is also CHAT_INCOMING_NEW, so create tests the opcode before the kind.
     */
    public static final byte BILLING_MINIMUM = 'n';
    public static final byte CREDIT_INFO = 'x';
    public static final byte SEARCH = 'q';
    public static final byte SEARCH_END = 'Q';
    public static final byte REVERSE_HINT = 'h';
    public static final byte NORMAL_HINT = 'o';
    public static final byte NETWORK_TEST = 'N';
    public static final byte ADD_USER_SUCCESS = 'A';
    public static final byte ADD_USER_FAILED = 'F';
    public static final byte SERVICE_UPDATE = 'v';
    public static final byte SERVICE_RESULT = 'V';
    public static final byte HINT_DETAILS = 'H';
    public static final byte BILLING_RESPONSE = 'R';
    public static final byte SELF_PROFILE = 'p';
    /** Service family ('$'): the info response. */
    public static final byte SERVICES = '$';
    public static final byte INFO = 'g';
    public static final byte CALL_STATE = 'C';
    /**
     * A watchdog frame has no body; the opcode alone makes the reply.
     */
    public static final byte WATCHDOG = 'W';

    /**
     * addObserver and subscribe both call register, and removeObserver and unsubscribe both call
     * unregister, so either pair does the same.
     */
    public final void addObserver(MessageType type, MessageObserver observer) {
        register(type, observer);
    }

    public final void removeObserver(MessageType type, MessageObserver observer) {
        unregister(type, observer);
    }

    public final void subscribe(MessageType type, MessageObserver observer) {
        register(type, observer);
    }

    public final void unsubscribe(MessageType type, MessageObserver observer) {
        unregister(type, observer);
    }

    /**
     * Parses one inner frame. Returns null for a frame of a kind the client does not read.
     */
    public Message2 readMessage(DataInputStream input) throws IOException {
        // The opcode has been read by the time a family reader is called, so each reader starts at
        // the byte after it.
        byte opcode = input.readByte();
        switch (opcode) {
            case '*':
                return MessageReader.parse(input);
            case 'u':
                return UMessageReader.readUMessage(input);
            case 'y':
                return YMessageReader.readYMessage(input);
            case 'i':
                // This 'i' is an opcode. The 'i' kind inside the chat family is a separate byte
                // read later.
                return new TypingIndicationMessage(input);
            case WATCHDOG:
                return new WatchdogReplyMessage();
            case CALL_STATE:
                return readCallState(input);
            case CHAT:
            case SESSION:
            case SERVICES:
                // Kind and version come before the length, matching the opcode, kind, version,
                // length, payload layout.
                byte kind = input.readByte();
                byte version = input.readByte();
                byte[] payload = readPayload(input);
                return create(opcode, kind, version, payload);
            default:
                // An unknown opcode throws instead of returning, so the rest of that frame stays
                // unread in the stream.
                throw new MessageParseException("Unknown opcode " + (char) opcode);
        }
    }

    /**
     * Reads the two length bytes, then exactly that many payload bytes. Under the LE16 layout,
     * bytes 05 01 give 261.
     */
    private static byte[] readPayload(DataInputStream input) throws IOException {
        byte[] size = new byte[2];
        input.readFully(size);
        byte[] payload = new byte[Message2.parseInt(size, 0, 2)];
        input.readFully(payload);
        return payload;
    }

    private static Message2 create(byte opcode, byte kind, byte version, byte[] payload) {
        // Opcode is tested first because kind letters collide between families.
        if (opcode == CHAT) {
            switch (kind) {
                case CHAT_INCOMING: return new IncomingChatMessage(payload);
                case CHAT_INCOMING_NEW: return new IncomingChatNewMessage(payload);
                case CHAT_ACK_BY_MS: return new ChatAckByMsMessage(payload);
                case CHAT_DELIVERY_REPORT: return new ChatDeliveryReportMessage(payload, version);
            }
        } else if (opcode == SESSION) {
            switch (kind) {
                case LAST_SEEN: return new LastSeenMessage(payload, version);
                case TERMINATION: return new MSTerminationRequestMessage(payload, version);
                // The text is decoded with the platform default charset.
                case SYSTEM_TEXT: return new SystemMessage(new String(payload));
                case AUTHENTICATION: return new AuthenticationRequestMessage(new String(payload));
                case BILLING_CREDENTIALS: return new BillingCredentialsMessage(payload, version);
                case BILLING_MINIMUM: return new BillingMinimalBalanceForSIPMessage(payload, version);
                case CREDIT_INFO: return new UserCreditInfoMessage(payload, version);
                case SEARCH: return new SearchResultMessage(payload);
                // The end-of-search kind ignores its payload and builds a result from null.
                case SEARCH_END: return new SearchResultMessage(null);
                case REVERSE_HINT: return new ReverseHintMessage(payload);
                // Normal hints reuse the reverse hint parser with a different message type.
                case NORMAL_HINT: return new ReverseHintMessage(payload, MessageType.NORMAL_HINT_MESSAGE);
                case NETWORK_TEST: return new NetworkTestConfigurationMessage(payload);
                case ADD_USER_SUCCESS: return new AddUserSuccessMessage(payload);
                case ADD_USER_FAILED: return new AddUserFailedMessage(payload);
                case ADDRESS_BOOK_CHECKSUM: return new AddressBookChecksumMessage(payload);
                case SERVICE_UPDATE: return new ServiceUpdateMessage(payload);
                case SERVICE_RESULT: return new ServiceUpdateResultMessage(payload);
                // Hint details come back as a plain UserDetails.
                case HINT_DETAILS: return new UserDetails(payload);
                case BILLING_RESPONSE: return new BillingResponse(payload);
                case SELF_PROFILE: return new SelfProfileInformationMessage(payload);
            }
        } else if (opcode == SERVICES && kind == INFO) {
            return new TeltelinInInfoResponseMessage(payload, version);
        }
        // A kind that matches no case in its switch falls through to here.
        throw new MessageParseException("Unknown frame " + (char) opcode + (char) kind);
    }

    /**
     * Rebuilds the full frame, header included, because the call state parsers expect to read it
     * from offset 0.
     */
    private static Message2 readCallState(DataInputStream input) throws IOException {
        byte code = input.readByte();
        byte[] size = new byte[2];
        input.readFully(size);
        int length = Message2.parseInt(size, 0, 2);
        // The 4-byte header plus the body: a body of 10 bytes makes a 14-byte frame.
        byte[] frame = new byte[4 + length];
        frame[0] = CALL_STATE;
        frame[1] = code;
        frame[2] = size[0];
        frame[3] = size[1];
        // The body is read before the code is checked, so even when the code is unknown the stream
        // is left at the next frame.
        input.readFully(frame, 4, length);
        CallState2 state = CallState2.fromCode(code);
        if (state == null) {
            throw new MessageParseException("Unknown call state " + code);
        }
        switch (state) {
            case CS_NEAR_END_RINGING_GROUP: return new NearEndGroupMessage(frame);
            case CS_CONVERSATION_GROUP: return new ConversationGroupMessage(frame);
            case CS_CONVERSATION_GROUP_2: return new ConversationMessage2(frame);
            case CS_DISCONNECTED_REASON: return new DisconnectedMessage(frame);
            case CS_FAR_END_RINGING_FORWARD: return new FarEndRingingForwardMessage(frame);
            // Call states that exist but have no parser here throw rather than return null.
            default: throw new MessageParseException("Unread call state " + state);
        }
    }
}
