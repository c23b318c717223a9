package com.ixroto.kandy.api.services.billing;

import java.util.ArrayList;

/**
 * User's credit information.
 */
public interface IKandyCredit {

    /**
     * Get the user credit.
     * 
     * @return - user credit
     */
    double getCredit();

    /**
     * Ge the credit currency.
     * 
     * @return - credit currency
     */
    String getCurrency();

    /**
     * Get list of user DIDs.
     * 
     * @return - list of DIDs
     */
    ArrayList<String> getDids();

    /**
     * Get list of user packages.
     * 
     * @return - list of packages
     */
    ArrayList<IKandyBillingPackage> getPackages();
}
