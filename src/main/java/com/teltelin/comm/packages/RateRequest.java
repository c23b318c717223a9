/*
 * Carries the entries and callback that PackagesService.sendRequest reads on its worker thread.
 * Set the callback before that call, since the worker invokes it without a null check.
 */
package com.teltelin.comm.packages;

import java.util.ArrayList;
import java.util.List;

/**
 * Destinations whose rates are asked for, and who gets the answer.
 */
public final class RateRequest {
    /**
     * Starts empty, so a request without setEntries asks for no destinations.
     */
    private List<RateEntry> entries = new ArrayList<RateEntry>();
    private PackagesService.RequestCallback callback;

    public void setEntries(List<RateEntry> entries) {
        this.entries = entries;
    }

    public List<RateEntry> getEntries() {
        return entries;
    }

    public void setCallback(PackagesService.RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Package-private, so only code in this package reads the callback.
     */
    PackagesService.RequestCallback getCallback() {
        return callback;
    }
}
