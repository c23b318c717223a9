/*
 * Reads one framed message from a DataInputStream and builds the matching message object. A frame
 * is a code byte, a sub-code byte, a two-byte length decoded by ParserBase.parseInt, and then
 * exactly that many body bytes. The body and the sub-code go to the constructor that the code
 * selects. Unknown codes raise MessageParseException. Every failure, including I/O errors and end
 * of stream, is rethrown unchecked without wrapping, so callers see the original exception type.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.message2.AckVideoStartMessage;
import com.teltelin.comm.message2.CallHoldMessage;
import com.teltelin.comm.message2.CallIdMessage;
import com.teltelin.comm.message2.CallResumeMessage;
import com.teltelin.comm.message2.ParticipantsMessage;
import com.teltelin.comm.message2.RejectInvitationMessage;
import com.teltelin.comm.message2.VideoConfigurationMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.comm.message2.VideoStopMessage;

import java.io.DataInputStream;

public final class MessageReader extends ParserBase
{
    public static Message2 parse(DataInputStream dis)
    {
        Message2 message = null;
        
        try
        {
            // At end of stream read returns -1, and the readFully calls below then throw
            // EOFException before any dispatch.
            byte code = (byte)dis.read();
            byte subCode = (byte)dis.read();

            byte[] byteBuffer = new byte[2];
            dis.readFully(byteBuffer);
            int length = parseInt(byteBuffer, 0, 2);
            
            byte[] messageBuffer = new byte[length];
            // The whole body is consumed before the switch, so even an unknown code leaves the
            // stream positioned after this frame.
            dis.readFully(messageBuffer);

            // Each case passes the body and the sub-code as the two constructor arguments.
            switch (code) {
                case 'v':
                    message = new VideoStartMessage(messageBuffer, subCode);
                    break;
                    
                case 'V':
                    message = new AckVideoStartMessage(messageBuffer, subCode);
                    break;

                case 't':
                    message = new VideoStopMessage(messageBuffer, subCode);
                    break;
                    
                case 'J':
                    message = new RejectInvitationMessage(messageBuffer, subCode);
                    break;
                    
                case 'p':
                    message = new ParticipantsMessage(messageBuffer, subCode);
                    break;
                    
                case 'c':
                    message = new VideoConfigurationMessage(messageBuffer, subCode);
                    break;
                    
                case 'F':
                    message = new CallHoldMessage( messageBuffer, subCode);
                    break;
                    
                case 'f':
                    message = new CallResumeMessage( messageBuffer, subCode );
                    break;
                    
                case 'w':
                    message = new CallTransferMessage( messageBuffer, subCode );
                    break;
                    
                default:
                    // The message reports the code both as a number and as a character.
                    throw new MessageParseException("Received * opcode with unknown sub code=" + String.valueOf(code) +
                            " char=" + ((char)code));
            }
        }
        
        catch (Throwable t )
        {
            throw rethrow( t );
        }
        
        // Every case either assigns a new object or throws, so a normal return is never null.
        return message;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
