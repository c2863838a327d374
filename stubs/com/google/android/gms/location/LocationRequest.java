/** Stand-in for Google Play services' LocationRequest: only the interval is used (GPS updates). */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** Not used: the GPS provider is always asked at the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Not used: the GPS provider is always high accuracy. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Gives 0 when unset, unlike LocationRequest's one-hour default.
     */
    public long getInterval() {
        return mInterval;
    }
}
