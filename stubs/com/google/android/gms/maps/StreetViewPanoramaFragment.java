/** Stand-in for Google Play services' StreetViewPanoramaFragment: a framework Fragment showing its plain panorama. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StreetViewPanoramaFragment extends Fragment {

    private StreetViewPanorama mPanorama;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mPanorama == null) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            mPanorama = new StreetViewPanorama(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = mPanorama.getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Calls back with the panorama on the main looper. */
    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        // Posts whatever mPanorama holds, which is null before onAttach, whereas Google's fragment
        // waits until its panorama exists before calling back.
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(mPanorama));
    }
}
