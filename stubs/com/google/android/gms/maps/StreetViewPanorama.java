/** Stand-in for Google Play services' StreetViewPanorama: shows its position as text. */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {

    private final TextView mView;
    private LatLng mPosition;

    StreetViewPanorama(TextView view) {
        mView = view;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mView.setText("Street View at " + position.latitude + ", " + position.longitude);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** The text view StreetViewPanoramaFragment shows. */
    TextView getView() {
        return mView;
    }
}
