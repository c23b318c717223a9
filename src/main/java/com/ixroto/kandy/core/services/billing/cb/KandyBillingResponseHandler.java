/*
 * Turns a get-user-credit JSON response into a KandyCredit and hands it to the listener, or
 * reports a 501 failure when the response or its "details" object is absent. parseResponse reads
 * credit and currency from "details", then passes the "packages" array to parsePackages, which
 * calls parseProperties for each package's "properties", and the "dids" array to parseDids. Each
 * field is read in its own try block, so a missing or mistyped field is logged as a warning and
 * left at its default (null, 0, 0.0 or an empty list) instead of stopping the parse.
 */
package com.ixroto.kandy.core.services.billing.cb;

import com.ixroto.kandy.api.services.billing.IKandyBillingPackage;
import com.ixroto.kandy.api.services.billing.IKandyBillingPackageProperty;
import com.ixroto.kandy.api.services.billing.KandyBillingPackagePropertyName;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.billing.model.KandyBillingPackage;
import com.ixroto.kandy.core.services.billing.model.KandyBillingPackageProperty;
import com.ixroto.kandy.core.services.billing.model.KandyCredit;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a handler for get user credit response
 */
public class KandyBillingResponseHandler extends KandyBaseResponseHandler {

    /**
     * Log tag built from the simple class name, used by every warning below.
     */
    private final static String TAG = KandyBillingResponseHandler.class.getSimpleName();

    /**
     * The listener must be a KandyUserCreditResponseListener because parseResponse casts the
     * inherited mListner to that type before reporting success.
     */
    public KandyBillingResponseHandler(KandyUserCreditResponseListener listener) {
        super(listener);
    }

    /**
     * Each array element is expected to be an object keyed by its own index as a string, so
     * element 2 is read as {"2": value}; an element that is not an object or lacks that key is
     * logged and skipped, so the result can be shorter than the input.
     */
    private ArrayList<String> parseDids(JSONArray dids) {
        ArrayList<String> stringArrayListDids = new ArrayList<String>();
        for (int i = 0; i < dids.length(); i++) {
            JSONObject didObject;
            try {
                didObject = dids.getJSONObject(i);
                stringArrayListDids.add(didObject.getString(String.valueOf(i)));
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
        }

        return stringArrayListDids;
    }

    /**
     * Builds one KandyBillingPackage per array element, in array order. Fields absent from an
     * element stay at their defaults, so a package is still added even with a null id or name.
     */
    private ArrayList<IKandyBillingPackage> parsePackages(JSONArray jsonPackages) {
        ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();
        for (int i = 0; i < jsonPackages.length(); i++) {
            JSONObject packageObject = null;
            try {
                packageObject = jsonPackages.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // An element that is not an object ends the loop, so it and every later element are
            // dropped, while the packages already built are still returned.
            if (packageObject == null) {
                break;
            }

            String packageId = null;
            try {
                packageId = packageObject.getString("package_id");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            String packageName = null;
            try {
                packageName = packageObject.getString("meta_package");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            Date startDate = null;
            try {
                // The timestamp is passed to Date as milliseconds since the epoch, so a value of
                // 1000 gives one second past the epoch.
                long startTimeStamp = packageObject.getLong("start_timestamp");
                startDate = new Date(startTimeStamp);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            Date endDate = null;
            try {
                long endTimeStamp = packageObject.getLong("end_timestamp");
                endDate = new Date(endTimeStamp);

            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // Balance and remaining minutes default to 0.0 when absent, which looks the same to
            // the caller as a real zero.
            double balance = 0.0;
            try {
                balance = packageObject.getDouble("balance");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            String currency = null;
            try {
                currency = packageObject.getString("currency");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            double remainingTime = 0.0;
            try {
                remainingTime = packageObject.getDouble("remaining_minutes");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            // Parse array of properties
            ArrayList<IKandyBillingPackageProperty> packageProperties = new ArrayList<IKandyBillingPackageProperty>();
            // org.json's getJSONArray throws when the key is missing or not an array, so in that
            // case the catch keeps the empty list created above.
            try {
                JSONArray propertiesArray = packageObject.getJSONArray("properties");
                if (propertiesArray != null) {
                    packageProperties = parseProperties(propertiesArray);
                }
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // Create the package object
            KandyBillingPackage kbp = new KandyBillingPackage();
            kbp.setPackageId(packageId);
            kbp.setPackageName(packageName);
            kbp.setStartDate(startDate);
            // The end_timestamp date is stored as the package's expiry date.
            kbp.setExiparyDate(endDate);
            kbp.setBalance(balance);
            kbp.setCurrency(currency);
            kbp.setRemainingTime(remainingTime);
            kbp.setProperties(packageProperties);

            packages.add(kbp);
        }
        return packages;
    }


    /**
     * Same pattern as parsePackages: one property per element in order, stopping at the first
     * element that is not an object.
     */
    private ArrayList<IKandyBillingPackageProperty> parseProperties(JSONArray jsonProperties) {
        ArrayList<IKandyBillingPackageProperty> packageProperties = new ArrayList<IKandyBillingPackageProperty>();
        for (int i = 0; i < jsonProperties.length(); i++) {
            JSONObject propertyObject = null;
            try {
                propertyObject = jsonProperties.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }
            if (propertyObject == null) {
                break;
            }
            String name = null;
            try {
                name = propertyObject.getString("name");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            // remaining_quota is read as an int and stays 0 when absent.
            int remainingQuota = 0;
            try {
                remainingQuota = propertyObject.getInt("remaining_quota");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            String quotaUnits = null;
            try {
                quotaUnits = propertyObject.getString("quota_units");
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            }

            KandyBillingPackageProperty kbpp = new KandyBillingPackageProperty();
            // The name string is converted with valueOf outside any try block, and this class
            // catches only JSONException, so anything that conversion throws leaves this method
            // and parseResponse without the listener being called.
            kbpp.setPackageName(KandyBillingPackagePropertyName.valueOf(name));
            kbpp.setRemainingQuota(remainingQuota);
            kbpp.setQuotaUnits(quotaUnits);

            packageProperties.add(kbpp);
        }

        return packageProperties;
    }

    @Override
    public void parseResponse(JSONObject result) {

        // A null result is reported through onResponseFailed with code 501 and nothing else is
        // parsed.
        if (result == null) {
            onResponseFailed(501, " empty response");
            return;
        }

        // Extract Details object
        JSONObject details = null;
        try {
            details = result.getJSONObject("details");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        // A response without a "details" object is also a 501 failure; every value below is read
        // from details, not from the top level.
        if (details == null) {
            onResponseFailed(501, " empty response - empty details");
            return;
        }

        // Fetch various data objects from Details object
        double credit = 0.0;
        try {
            credit = details.getDouble("credit");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        String currency = null;
        try {
            currency = details.getString("currency");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        // Packages and dids start as empty lists, so the KandyCredit gets non-null lists even when
        // the arrays are missing.
        ArrayList<IKandyBillingPackage> packages = new ArrayList<IKandyBillingPackage>();
        try {
            // Array of packages
            JSONArray jsonPackages = details.getJSONArray("packages");
            if (jsonPackages != null) {
                packages = parsePackages(jsonPackages);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        ArrayList<String> dids = new ArrayList<String>();
        try {
            JSONArray jsonDids = details.getJSONArray("dids");
            if (jsonDids != null) {
                dids = parseDids(jsonDids);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // Create the user credit object
        KandyCredit kUserCredit = new KandyCredit();
        // Success is reported once, after all parsing is done; missing individual fields never
        // trigger a failure callback.
        kUserCredit.setCredit(credit);
        kUserCredit.setCurrency(currency);
        kUserCredit.setPackages(packages);
        kUserCredit.setDids(dids);


        ((KandyUserCreditResponseListener) mListner).onRequestSuccess(kUserCredit);
    }
}
