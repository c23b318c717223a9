package com.ixroto.kandy.api.services.billing;

/**
 * One quota entry of a package: the kind of traffic it covers, how much remains, and in which
 * units.
 */
public interface IKandyBillingPackageProperty {
    
    /**
     * Get the package property name.
     * 
     * @return - package property name
     */
    KandyBillingPackagePropertyName getPackageName();
    
    /**
     * Get the remaining quota.
     * 
     * @return - remaining quota
     */
    int getRemainingQuota();
    
    /**
     * Get the units type for quota.
     * 
     * @return - units type
     */
    String getQuotaUnits();
}
