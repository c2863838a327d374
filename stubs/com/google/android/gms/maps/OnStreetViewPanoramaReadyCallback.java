/** Stand-in for Google Play services' OnStreetViewPanoramaReadyCallback. */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
