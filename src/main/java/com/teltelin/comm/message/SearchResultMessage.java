package com.teltelin.comm.message;

/**
 * A user found by a search (its text), or, without text, the end of the search.
 */
public final class SearchResultMessage extends Message2 {
    private final String result;

    public SearchResultMessage(byte[] payload) {
        result = payload == null ? null : new String(payload);
    }

    public String getResult() {
        return result;
    }

    @Override
    public MessageType getType() {
        return result == null ? MessageType.SEARCH_ENDED : MessageType.SEARCH_RESULT;
    }
}
