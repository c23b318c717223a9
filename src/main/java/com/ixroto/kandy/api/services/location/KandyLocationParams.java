/*
 * Location report whose fields are set only by the constructor: a Location, a status text, and
 * short and long country names. The getters return those fields as stored. toJSON flattens them
 * into one JSON object, taking the coordinates and accuracy out of the Location.
 */
package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.core.services.base.KandyBaseParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location report of the device: where it is, its status text and its country.
 */
public class KandyLocationParams extends KandyBaseParams {

    /**
     * Must not be null by the time toJSON runs, because toJSON reads its latitude, longitude and
     * accuracy and the constructor does not check it.
     */
    private Location mLocation;
    private String mLocationStatus;
    private String mCountryNameShort;
    private String mCountryNameLong;

    public KandyLocationParams(Location location, String locationStatus, String countryNameShort, String countryNameLong) {
        mLocation = location;
        mLocationStatus = locationStatus;
        mCountryNameShort = countryNameShort;
        mCountryNameLong = countryNameLong;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getLocationStatus() {
        return mLocationStatus;
    }

    public String getCountryNameShort() {
        return mCountryNameShort;
    }

    public String getCountryNameLong() {
        return mCountryNameLong;
    }

    /**
     * @return {location_latitude, location_longitude, location_accuracy, location_status,
     * countryNameShort, countryNameLong}
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Latitude and longitude are doubles and accuracy is a float widened to double.
            // JSONObject.put throws a JSONException for NaN or infinite numbers.
            json.put("location_latitude", mLocation.getLatitude());
            json.put("location_longitude", mLocation.getLongitude());
            json.put("location_accuracy", mLocation.getAccuracy());
            // A null status or country name makes put remove that key instead of storing null, so
            // the resulting JSON simply lacks the key.
            json.put("location_status", mLocationStatus);
            json.put("countryNameShort", mCountryNameShort);
            json.put("countryNameLong", mCountryNameLong);
        } catch (JSONException e) {
            // The checked JSONException is wrapped in an unchecked IllegalStateException, so
            // toJSON declares no exception. For example, a NaN latitude ends up here.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
