/*
 * Fetches the user's packages and destination rates through Transport.post. Each call runs on a
 * new thread, so the caller does not wait. refresh replaces the packages list and tells the
 * listener given to start. sendRequest reports rates only through the request's own callback. Both
 * requests build their body with user(), which carries the application's user name, and listeners
 * and callbacks run on the worker thread.
 */
package com.teltelin.comm.packages;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.transport.Transport;
import com.teltelin.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's packages and the rates of destinations, from the app's HTTP service (paths
 * "packages" and "rates"), asked off the calling thread.
 */
public final class PackagesService {

    public interface RequestCallback {
        void onResponse(RateResponse response);
    }

    /**
     * volatile because worker threads read the listener that start sets on another thread.
     */
    private volatile PackagesListener listener;
    /**
     * Empty until the first refresh finishes. Each refresh swaps in a new list instead of changing
     * this one.
     */
    private volatile List<String> packages = new ArrayList<String>();

    public void start(PackagesListener listener) {
        this.listener = listener;
    }

    public List<String> getPackages() {
        return packages;
    }

    /** Reloads the user's packages and tells the listener. */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Transport.post fills answer[0]; the one-element array serves as an out
                // parameter.
                JSONObject[] answer = new JSONObject[1];
                Transport.post("packages", user(), answer);
                List<String> loaded = new ArrayList<String>();
                // A missing "packages" array leaves the loaded list empty.
                JSONArray list = answer[0].optJSONArray("packages");
                for (int i = 0; list != null && i < list.length(); i++) {
                    loaded.add(list.optString(i));
                }
                packages = loaded;
                // The listener is read once into a local, so a concurrent start cannot swap it
                // between the null check and the call.
                PackagesListener current = listener;
                if (current != null) {
                    current.onPackagesLoaded(loaded);
                }
            }
        }, "PackagesService").start();
    }

    /** Asks the rates of the request's destinations; the callback gets the known ones. */
    public void sendRequest(final RateRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = user();
                JSONArray destinations = new JSONArray();
                for (RateEntry entry : request.getEntries()) {
                    // Each destination goes out as product name, colon, destination, for example
                    // CALL:44.
                    destinations.put(entry.getProduct().name() + ":" + entry.getDestination());
                }
                try {
                    body.put("destinations", destinations);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                JSONObject[] answer = new JSONObject[1];
                Transport.post("rates", body, answer);
                List<RateEntry> rates = new ArrayList<RateEntry>();
                JSONArray list = answer[0].optJSONArray("rates");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject rate = list.optJSONObject(i);
                    // A rate without a product is taken as CALL, and a missing rate reads as NaN
                    // through optDouble.
                    rates.add(new RateEntry(ProductType.valueOf(rate.optString("product", "CALL")), rate.optString("destination"),
                            rate.optDouble("rate"), rate.optString("currency"), rate.optString("unit")));
                }
                Logger.Logger.debug("PackagesService: " + rates.size() + " rates");
                // The request's callback runs on this worker thread, after every entry in the
                // answer is parsed.
                request.getCallback().onResponse(new RateResponse(rates));
            }
        }, "PackagesService-rates").start();
    }

    private static JSONObject user() {
        JSONObject body = new JSONObject();
        try {
            body.put("userName", TeltelinApplication.getInstance().getUsername());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}
