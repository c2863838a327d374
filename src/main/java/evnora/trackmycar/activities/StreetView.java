/*
 * Shows a Street View panorama at the car's saved location, with a banner ad. onCreate inflates
 * the layout, starts the ad load and asks the panorama fragment for its panorama asynchronously.
 * When that arrives, onStreetViewPanoramaReady positions it at coordinates read from
 * UserPreferences. Pressing back returns RESULT_OK with a ShowAd flag to the caller.
 */
package evnora.trackmycar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import evnora.trackmycar.R;
import evnora.trackmycar.tools.UserPreferences;

public class StreetView extends FragmentActivity implements OnStreetViewPanoramaReadyCallback {

    private StreetViewPanoramaFragment mStreetViewFragment;
    private AdView mBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        // Get the StreetViewPanoramaFragment and request notification
        // when the panorama is ready to be used.
        mStreetViewFragment = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.streetViewPanorama);
        // Requests from the device whose ID is in R.string.AdDeviceID are marked as test requests.
        mBannerAd = (AdView) findViewById(R.id.bannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.AdDeviceID))
                .build();
        mBannerAd.loadAd(adRequest);

        // The panorama is delivered later through the callback, so positioning cannot happen here.
        mStreetViewFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        // The coordinates are read when the panorama becomes ready, so it opens at the last saved
        // car location.
        double carLatitude = UserPreferences.getCarLocationLatitude(this);
        double carLongitude = UserPreferences.getCarLocationLongitude(this);
        streetViewPanorama.setPosition(new LatLng(carLatitude,carLongitude));
    }

    @Override
    public void onBackPressed() {
        // This replaces the default back behaviour, so the caller always gets RESULT_OK with
        // ShowAd set to true.
        Intent data = new Intent();
        data.putExtra("ShowAd", true);
        setResult(RESULT_OK,data);
        finish();
    }
}
