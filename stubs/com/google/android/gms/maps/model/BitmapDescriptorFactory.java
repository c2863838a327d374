/** Stand-in for Google Play services' BitmapDescriptorFactory. */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        // Works before any map exists, unlike Play services, which throws until initialised.
        return new BitmapDescriptor(resId);
    }
}
