package com.teltelin.comm.packages;

import java.util.List;

/**
 * Told the user's packages after each refresh.
 */
public interface PackagesListener {
    void onPackagesLoaded(List<String> packages);
}
