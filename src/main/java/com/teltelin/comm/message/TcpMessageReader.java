/*
 * Reads one framed message from the TCP stream: a type byte, a two-byte little-endian length, then
 * that many body bytes. An 'H' frame whose first body byte is 4, 5 or 6 becomes a handshake
 * message built from the body as received; every other frame is decrypted with the connection
 * manager's cipher, then parsed as a StatusMessage when it starts with 's' or handed as a stream
 * to the MessageDispatcher given to the constructor.
 */
package com.teltelin.comm.message;

import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TcpMessageReader extends ParserBase {
    private MessageDispatcher delegate;


    public TcpMessageReader(MessageDispatcher i_Delegate) {

        this.delegate = i_Delegate;
    }

    public final Message2 readMessage(DataInputStream input) {

        try {
            byte zType = (byte) input.read();
            byte[] zSize = new byte[2];
            input.readFully(zSize);
            // For example the header bytes 'H', 0x03, 0x00 announce a three-byte body.
            int lenIntData = Message2.parseInt(zSize, 0, 2);
            byte[] intData = new byte[lenIntData];
            input.readFully(intData);
            Logger.info("Received  zSize:" + lenIntData);

            Logger.info("Received  zType: " + (char) zType + " (" + (int) zType + ") msgType=" + (int) intData[0]);
            if (zType == 'H') {
                byte msgType = intData[0];

                Message2 message = null;

                if (msgType == 0x04) {
                    // Client Hello
                    message = new ClientHelloMessage(intData);

                } else if (msgType == 0x05) {
                    // Client Finished
                    message = new ClientFinishMessage(intData);

                } else if (msgType == 0x06) {
                    // Client Bye
                    message = new ClientByeMessage();

                }
                // An 'H' frame with any other first body byte falls through to decryption like any
                // other frame.
                if (message != null) {
                    return message;
                }
            }
            byte[] decryptedData = TeltelinApplication.getInstance().getConnectionManager().getCipher().decrypt(intData);
            // a leading 's' marks a status message
            if (decryptedData[0] == 's') {
                StatusMessage message2 = new StatusMessage(decryptedData);
                return message2;
            } else {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(decryptedData));
                return this.delegate.readMessage(dis);
            }


        } catch (Throwable localThrowable) {
            // Failures, including an end of stream inside readFully, leave unchanged through
            // rethrow.
            throw rethrow(localThrowable);
        }

    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
