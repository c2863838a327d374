/** Stand-in for Google Play services' BitmapDescriptor: a drawable resource id. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
