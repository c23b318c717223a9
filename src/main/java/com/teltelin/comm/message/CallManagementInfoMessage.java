/*
 * Carries an on/off flag for call management information and serializes it as a single byte.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.OutputStream;

public final class CallManagementInfoMessage extends Message2 {
    private boolean enabled;

    public CallManagementInfoMessage(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final MessageType getType() {
        return MessageType.CALL_MANAGMENT_INFORMATION_MESSAGE;
    }

    @Override
    public final void writeTo(OutputStream s) {
        try {
            Logger.Logger.debug("CallManagementInformationMessage serialize");

            s.write(new byte[]{});

            // OutputStream.write(int) keeps the low 8 bits, so this emits exactly one byte, 1 for
            // enabled and 0 for disabled.
            s.write(enabled ? 1 : 0);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the constructor's flag; with no setter, it never changes after construction.
     */
    public final boolean getEnabled() {
        return enabled;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
