/*
 * Data holder for one billing package, filled through its setters by KandyBillingResponseHandler
 * and read through the IKandyBillingPackage getters. No value is checked, so any getter can return
 * null or a zero left by a missing JSON field.
 */
package com.ixroto.kandy.core.services.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * This is object that holds package data
 */
public class KandyBillingPackage implements IKandyBillingPackage {

    private String packageId;
    private String packageName;
    private Date startDate;
    /**
     * Expiry date, set from the response's end_timestamp.
     */
    private Date exiparyDate;
    private double balance;
    private String currency;
    /**
     * Minutes remaining, taken from remaining_minutes.
     */
    private double remainingTime;
    /**
     * The list passed to setProperties is stored and returned as the same reference, so changes
     * made through either side show in the other.
     */
    private ArrayList<IKandyBillingPackageProperty> properties;

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public Date getExiparyDate() {
        return exiparyDate;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public ArrayList<IKandyBillingPackageProperty> getProperties() {
        return properties;
    }

    @Override
    public double getRemainingTime() {
        return remainingTime;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExiparyDate(Date exiparyDate) {
        this.exiparyDate = exiparyDate;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProperties(ArrayList<IKandyBillingPackageProperty> properties) {
        this.properties = properties;
    }

    public void setRemainingTime(double remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
