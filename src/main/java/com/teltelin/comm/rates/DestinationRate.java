package com.teltelin.comm.rates;

/**
 * The rate of a destination as shown during a call.
 */
public final class DestinationRate {
    private final String destination;
    private final String rate;

    public DestinationRate(String destination, String rate) {
        this.destination = destination;
        this.rate = rate;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        return rate;
    }
}
