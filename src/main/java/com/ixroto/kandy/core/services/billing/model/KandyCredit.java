/*
 * Top-level result of a get-user-credit request: account credit and currency plus the parsed
 * packages and dids lists, built by KandyBillingResponseHandler and handed to the listener.
 */
package com.ixroto.kandy.core.services.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyCredit;

import java.util.ArrayList;

/**
 * This is an object that holds user's credit
 */
public class KandyCredit implements IKandyCredit {

    private double credit;
    private String currency;
    /**
     * Lists are stored and returned by reference; the handler sets them to lists that may be empty
     * but are not null.
     */
    private ArrayList<IKandyBillingPackage> packages;
    /**
     * Each entry is a string read from one element of the response's "dids" array.
     */
    private ArrayList<String> dids;

    @Override
    public double getCredit() {
        return credit;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public ArrayList<String> getDids() {
        return dids;
    }

    @Override
    public ArrayList<IKandyBillingPackage> getPackages() {
        return packages;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDids(ArrayList<String> dids) {
        this.dids = dids;
    }

    public void setPackages(ArrayList<IKandyBillingPackage> packages) {
        this.packages = packages;
    }
}
