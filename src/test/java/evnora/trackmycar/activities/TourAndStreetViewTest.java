/*
 * Checks two flows with Robolectric. The first is the Tour activity's ViewPager kept in step with
 * its SlidingTabLayout. The second is Street View opened from Home's map, whose back result leads
 * Home to show its interstitial ad. The field helper reads private fields by reflection, so the
 * second test can reach Home's interstitial and wrap its listener.
 */
package evnora.trackmycar.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.tools.TMCPager;
import evnora.trackmycar.tools.UserPreferences;
import evnora.trackmycar.views.SlidingTabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourAndStreetViewTest extends AppTestBase {

    /**
     * Looks only at fields declared on the owner's runtime class, so inherited fields are not
     * found. Because of the unchecked cast, a wrong T shows up as a ClassCastException at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Six pages under tabs titled from their descriptions; a tab tap and a swipe change the page. */
    @Test
    public void tourPagesUnderTabsChangeByTabAndSwipe() {
        Activity tour = Robolectric.buildActivity(Tour.class).setup().get();
        idle();
        ViewPager pager = tour.findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter() instanceof TMCPager);
        // The tab strip's first child holds one TextView per page, so its children are the tabs
        // themselves.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) tour.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] titles = {"Menu Layout", "Setting Location", "Tracking Vehicle", "Info Window", "GPS Icon", "Distance"};
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, tabs.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertTrue(tabs.getChildAt(0).isSelected());
        // A tab click must move both the pager and the selection to page 3.
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        // Setting the page directly, as a swipe would, must move the selection from tab 3 to tab
        // 5.
        pager.setCurrentItem(5);
        idle();
        assertTrue(tabs.getChildAt(5).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());
    }

    /** Street View at the car with a banner; back returns ShowAd and Home shows the interstitial, which reloads. */
    @Test
    public void streetViewAtCarThenInterstitialOnBack() throws Exception {
        // Street View must open at this location, checked below to within 1e-4 degrees.
        UserPreferences.saveCarLocation(app(), 37.7749, -122.4194);
        Home home = startHomeWithLocation();
        FrameLayout map = (FrameLayout) home.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Clicking the map's first two children in this order leads Home to start StreetView for a
        // result, which is captured next.
        map.getChildAt(0).performClick();
        map.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();

        // StreetView is built from the exact intent Home sent, so any extras Home put there reach
        // it.
        StreetView street = Robolectric.buildActivity(StreetView.class, started.intent).setup().get();
        idle();
        // A one-element array lets the lambda store the position; the callback runs during the
        // following idle().
        LatLng[] at = {null};
        ((StreetViewPanoramaFragment) street.getFragmentManager().findFragmentById(R.id.streetViewPanorama))
                .getStreetViewPanoramaAsync(p -> at[0] = p.getPosition());
        idle();
        assertEquals(37.7749, at[0].latitude, 1e-4);
        assertEquals(-122.4194, at[0].longitude, 1e-4);
        assertEquals("Ad", ((TextView) street.findViewById(R.id.bannerAd)).getText().toString());
        // Back must finish StreetView with RESULT_OK and ShowAd set to true.
        street.onBackPressed();
        assertTrue(street.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(street).getResultCode());
        Intent data = shadowOf(street).getResultIntent();
        assertTrue(data.getBooleanExtra("ShowAd", false));

        // Home's private interstitial and its listener are pulled out so the test can count closes
        // while still forwarding each close to Home's own handler.
        PublisherInterstitialAd ad = field(home, "mPublisherInterstitialAd");
        AdListener homeListener = field(ad, "mAdListener");
        int[] closed = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
                homeListener.onAdClosed();
            }
        });
        // The ad is loaded before the result arrives, so Home has an ad ready to show.
        assertTrue(ad.isLoaded());
        // Delivering StreetView's result to Home must close the ad exactly once and leave one
        // loaded again.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
        assertEquals(1, closed[0]);
        assertTrue(ad.isLoaded());
    }
}
