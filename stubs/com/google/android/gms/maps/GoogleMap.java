/**
 * Stand-in for Google Play services' GoogleMap: a plain renderer. It keeps the camera and map
 * type, shows markers as small views in its frame and an info window above them.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final FrameLayout mFrame;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private Marker mInfoMarker;
    private View mInfoView;

    GoogleMap(FrameLayout frame) {
        mFrame = frame;
    }

    public void setMapType(int mapType) {
        // Only kept; the frame looks the same for every map type.
        mMapType = mapType;
    }

    public int getMapType() {
        return mMapType;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
    }

    /** Applied at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Adds the marker as a plain coloured box in the middle of the frame. */
    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mFrame.getContext());
        view.setBackgroundColor(0xFFE53935);
        int size = (int) (48 * mFrame.getResources().getDisplayMetrics().density);
        mFrame.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // Only the position is taken from the options; title, icon and the rest are dropped,
        // unlike GoogleMap.
        Marker marker = new Marker(this, options.getPosition(), view);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
    }

    /** Only kept: the plain map draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** Used by Marker: shows the adapter's window (or contents) for the marker; a tap on it goes to the click listener. */
    public void showInfoWindow(final Marker marker) {
        if (mInfoMarker != null) {
            hideInfoWindow(mInfoMarker);
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter view nothing is shown, unlike GoogleMap, whose default window shows the
        // marker's title and snippet.
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        mInfoMarker = marker;
        mInfoView = view;
    }

    /** Used by Marker. */
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoMarker) {
            mFrame.removeView(mInfoView);
            mInfoMarker = null;
            mInfoView = null;
        }
    }

    /** Used by Marker. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == mInfoMarker;
    }

    /** Used by Marker.remove: forgets the marker and closes its window. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        mMarkers.remove(marker);
    }

    /** The plain map's frame, shown by SupportMapFragment. */
    FrameLayout getFrame() {
        return mFrame;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
