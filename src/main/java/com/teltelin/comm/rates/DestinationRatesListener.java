package com.teltelin.comm.rates;

import java.util.ArrayList;

/**
 * Told the rates of the destinations asked for, or the error.
 */
public interface DestinationRatesListener {
    void onResult(ArrayList<DestinationRate> destinationRates);

    void onError(int code, String error);
}
