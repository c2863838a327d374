/** Stand-in for Google Play services' SupportMapFragment: shows its single plain GoogleMap's frame. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mMap == null) {
            mMap = new GoogleMap(new FrameLayout(context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = mMap.getFrame();
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        return frame;
    }

    /** Calls back with the map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Called before onAttach, this passes null, whereas Google's fragment calls back only once
        // its map is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }
}
