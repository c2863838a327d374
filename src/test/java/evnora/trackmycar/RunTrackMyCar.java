/*
 * Drives Home in Robolectric the way a device would, then prints what its screen shows. The
 * keystore provider is registered once before the test, and a local YelpApiServer is started
 * before Home is built. The test enables GPS, grants the location permission if Home asked for it,
 * feeds three GPS fixes, and runs the main looper after each step. print, text and texts read only
 * views that are visible, so the output matches what a user would see.
 */
package evnora.trackmycar;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import com.getbase.floatingactionbutton.FloatingActionButton;
import evnora.trackmycar.activities.Home;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import yelpapi.YelpApiServer;

import java.security.Security;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Track My Car in its host here, Robolectric: `mvn -B test -Dtest=RunTrackMyCar`. It does
 * the device's part (keystore, the user granting location, GPS fixes, the Yelp server) and prints
 * what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTrackMyCar {

    /**
     * Runs once before the test, so the provider is in place before Home or Utilities ask for the
     * AndroidKeyStore type.
     */
    @BeforeClass
    public static void device() {
        // The device's keystore, there before the app starts.
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started with the same client id and secret the app reads from its
        // resources.
        YelpApiServer yelp = YelpApiServer.start(app.getString(R.string.YelpClientID), app.getString(R.string.YelpClientSecret));
        // Set before Home is built, so the server's base URL is in place for anything Home starts.
        System.setProperty("yelp.api", yelp.getBaseUrl());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the provider enabled, Home can report Searching or Receiving rather than Off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // setup() takes Home through create, start and resume; idle(0) then runs whatever those
        // steps posted to the main looper.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle(0);
        print(home, "Started");

        // Null when Home asked for nothing, for example when the permission was already held.
        // Otherwise the grant is recorded in the shadow application and handed back through Home's
        // own callback, with the request code Home used.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idle(0);
        }

        // Each fix is 0.001 degrees further north of the server's centre, so three fixes give i =
        // 0, 1, 2: the centre, about 111 m north, and about 222 m north.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(YelpApiServer.CENTER_LATITUDE + i * 0.001);
            fix.setLongitude(YelpApiServer.CENTER_LONGITUDE);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            // Both the wall-clock time and the elapsed-realtime stamp are set, so the fix reads as
            // current to any code that compares either clock.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            // Two seconds of looper time let any delayed refresh that Home schedules run before
            // the next fix.
            idle(2);
        }
        print(home, "After GPS fixes");
        yelp.stop();
    }

    /**
     * Advances the main looper's clock and runs every task due by then; 0 runs only the tasks
     * already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Prints the three status texts on one line, then each FAB's title with "(hidden)" when it is
     * not VISIBLE, then the visible texts of every DialogFragment that has a view.
     */
    private static void print(Home home, String when) {
        System.out.println("== " + when);
        System.out.println("GPS: " + text(home, R.id.txtGPSStatus) + " | Distance: " + text(home, R.id.txtDistance)
                + " | " + text(home, R.id.txtAccuracy));
        StringBuilder fabs = new StringBuilder("FABs:");
        for (int id : new int[]{R.id.fabSetLocation, R.id.fabClearLocation, R.id.fabAttachNote, R.id.fabAttachImage,
                R.id.fabMoreOptions, R.id.fabTimeElapsed, R.id.fabNearby}) {
            FloatingActionButton fab = (FloatingActionButton) home.findViewById(id);
            fabs.append(" [").append(fab.getTitle()).append(fab.getVisibility() == View.VISIBLE ? "" : " (hidden)").append("]");
        }
        System.out.println(fabs);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                StringBuilder dialog = new StringBuilder("Dialog " + fragment.getClass().getSimpleName() + ":");
                texts(fragment.getView(), dialog);
                System.out.println(dialog);
            }
        }
    }

    private static String text(Home home, int id) {
        TextView view = (TextView) home.findViewById(id);
        // A view that is not VISIBLE prints as "", so hidden status lines don't leak stale text
        // into the output.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Walks the view tree depth first, in child order, and appends each visible TextView's text. A
     * hidden TextView adds nothing and is not searched further; a ViewGroup's own visibility is
     * not checked.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
