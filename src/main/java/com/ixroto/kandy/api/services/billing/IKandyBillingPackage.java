package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;
import java.util.Date;

/**
 * Logged user's package.
 */
public interface IKandyBillingPackage {

    /**
     * Get the package ID.
     * 
     * @return - package ID
     */
    String getPackageId();

    /**
     * Get the package name.
     * 
     * @return - package name
     */
    String getPackageName();

    /**
     * Get the package metadata.
     * 
     * @return - package metadata
     */
    ArrayList<IKandyBillingPackageProperty> getProperties();

    /**
     * Get the package balance.
     * 
     * @return - package balance
     */
    double getBalance();

    /**
     * Get the package currency.
     * 
     * @return - package currency
     */
    String getCurrency();

    /**
     * Get the start Date.
     * 
     * @return - start Date
     */
    Date getStartDate();

    /**
     * Get the expiry Date.
     * 
     * @return - expiry Date
     */
    Date getExiparyDate();

    /**
     * Get the package remaining minutes.
     * 
     * @return - remaining minutes
     */
    double getRemainingTime();
}
