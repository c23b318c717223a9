package com.teltelin.comm.packages;

import java.util.List;

/**
 * The rates the service knows for the asked destinations.
 */
public final class RateResponse {
    private final List<RateEntry> entries;

    RateResponse(List<RateEntry> entries) {
        this.entries = entries;
    }

    public List<RateEntry> getEntries() {
        return entries;
    }
}
