/*
 * Splits a system message text into a name and a text at the first colon, keeping both for getName
 * and getText.
 */
package com.teltelin.comm.message;

public final class SystemMessage extends Message2 {
    private String name;
    private String text;

    public SystemMessage(String payload) {
        try {
            final int divIdx = payload.indexOf(':');
            if (divIdx == -1) {
                throw new MessageParseException("System message doesn't contain a semicolon!");
            }
            // The name starts at index 3, skipping the first three characters, and ends before the
            // colon: "xyzAlert:hi" gives name "Alert" and text "hi", and any later colon stays in
            // the text.
            name = payload.substring(3, divIdx);
            text = payload.substring(divIdx + 1);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.SYSTEM;
    }

    @Override
    public String toString() {
        return super.toString() + name + " " + text;
    }

    public final String getName() {
        return name;
    }

    public final String getText() {
        return text;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
