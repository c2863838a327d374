/**
 * Stand-in for Google Play services' Marker: a small tappable view in the plain map's frame; a
 * tap shows its info window.
 */
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final ImageView mView;

    /** Made by GoogleMap.addMarker, with the view it has put in its frame. */
    public Marker(GoogleMap map, LatLng position, ImageView view) {
        mMap = map;
        mPosition = position;
        mView = view;
        mView.setOnClickListener(v -> showInfoWindow());
    }

    /** Shows the icon in place of the plain coloured box. */
    public void setIcon(BitmapDescriptor icon) {
        // A null icon throws here; Play services shows the default marker.
        mView.setBackground(null);
        mView.setImageResource(icon.mResId);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMap.removeMarker(this);
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }
}
