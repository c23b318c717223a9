/*
 * Sends the device's machine type string as a 'cD' frame with a 2-byte little-endian length
 * prefix.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.OutputStream;

/*
 * The Class MachineTypeMessage.
 */
public final class MachineTypeMessage extends Message2 {

    private String machineType;

    public MachineTypeMessage(String machineType) {
	this.machineType = machineType;
    }

    @Override
    public MessageType getType() {
	return MessageType.MACHINE_TYPE;
    }

    @Override
    public void writeTo(OutputStream stream) {
	try {
	// Spaces become underscores before encoding, e.g. "Pixel 7" goes out as "Pixel_7".
	String correctedMachineType = this.machineType.replace(' ', '_');
	Logger.instance.verbose("MachineTypeMessage: sent machine type: "
		+ correctedMachineType);
	byte[] buffer = correctedMachineType.getBytes();

	stream.write('c');
	stream.write('D');

	// The length is the byte count of the encoded string, low byte first; 7 bytes give 0x07 then
	// 0x00.
	stream.write(0xFF & buffer.length);
	stream.write((0xFF00 & buffer.length) >> 8);
	stream.write(buffer);
	} catch (Throwable throwable) {
	    // Stream errors escape as undeclared unchecked throws.
	    throw rethrow(throwable);
	}
    }

    /*
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
