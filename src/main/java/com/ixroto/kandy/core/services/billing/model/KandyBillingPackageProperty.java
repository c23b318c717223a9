/*
 * Holds one package property, its name, remaining quota and quota units, set by
 * KandyBillingResponseHandler.parseProperties and read through IKandyBillingPackageProperty.
 */
package com.ixroto.kandy.core.services.billing.model;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;

/**
 * This is object that holds package's properties data
 */
public class KandyBillingPackageProperty implements IKandyBillingPackageProperty {

    /**
     * Holds the property's name, converted from the JSON "name" field.
     */
    private KandyBillingPackagePropertyName packageName;
    private int remainingQuota;
    private String quotaUnits;

    @Override
    public KandyBillingPackagePropertyName getPackageName() {
        return packageName;
    }

    @Override
    public String getQuotaUnits() {
        return quotaUnits;
    }

    @Override
    public int getRemainingQuota() {
        return remainingQuota;
    }

    public void setPackageName(KandyBillingPackagePropertyName packageName) {
        this.packageName = packageName;
    }

    public void setQuotaUnits(String quotaUnits) {
        this.quotaUnits = quotaUnits;
    }

    public void setRemainingQuota(int remainingQuota) {
        this.remainingQuota = remainingQuota;
    }
}
