/*
 * Gives Robolectric tests helpers that play the device and the user around the Home activity.
 * installKeyStore swaps in a keystore provider before the tests of a class run, startYelp points
 * the yelp.api property at a local Yelp server, and setGPS, fix and answerPermission drive the
 * location manager and the permission results. Because the tests control the main looper, most
 * helpers end by idling it so posted work runs before the test inspects the screen; await also
 * sleeps so background threads get time to finish.
 */
package evnora.trackmycar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import evnora.trackmycar.activities.Home;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import yelpapi.YelpApiServer;

import java.io.IOException;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the tests: its keystore, the user's answers to permission requests, the
 * GPS provider and its fixes, and the main looper.
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void installKeyStore() {
        // Removing first matters because Security.addProvider does nothing and returns -1 when a
        // provider of the same name is already installed.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while background threads (Rx, OkHttp) work. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, roughly five seconds in all, each followed by an idle
        // so results posted back to the main thread are handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked again because once i reaches 500 the loop stops without evaluating the condition
        // a last time.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Starts the Yelp stand-in with the app's client id and secret, and points the yelp.api setting at it. */
    protected static YelpApiServer startYelp() throws IOException {
        YelpApiServer yelp = YelpApiServer.start(app().getString(R.string.YelpClientID), app().getString(R.string.YelpClientSecret));
        // ApiModule reads this property only when it builds the Retrofit client, so it must be set
        // before that client is provided.
        System.setProperty("yelp.api", yelp.getBaseUrl());
        return yelp;
    }

    protected static LocationManager setGPS(boolean enabled) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return manager;
    }

    /** A GPS fix, given past the 2 s update interval so that it is delivered. */
    protected static void fix(double latitude, double longitude, float accuracy) {
        idleFor(2100);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // setGPS(true) turns the provider on again, so the fix is delivered even if a test
        // switched GPS off before.
        shadowOf(setGPS(true)).simulateLocation(location);
        idle();
    }

    /** Starts Home as the launcher does, past the welcome box, with the GPS on. */
    protected static ActivityController<Home> startHome() {
        UserPreferences.saveIsFirstTimeUser(app(), false);
        setGPS(true);
        // setup() drives Home through create, start, post-create, resume and visible, so its views
        // exist when this returns.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        return controller;
    }

    /** Starts Home and grants fine location when it asks. */
    protected static Home startHomeWithLocation() {
        Home home = startHome().get();
        answerPermission(home, true);
        return home;
    }

    protected static void answerPermission(Home home, boolean granted) {
        // Takes Home's latest permission request, so this must follow the call that made it; with
        // no request at all the request is null and the next line fails.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        if (granted) {
            // Granting in the shadow application first makes later permission checks agree with
            // the result passed to Home below.
            shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the type whose dialog is showing; a dismissed or not yet
        // shown one is passed over, and null means none of that type is on screen.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What each row of a list shows, through its adapter: the business's name, or "Ad". */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Any view type other than 0 is counted as an ad row; only type 0 rows are bound to
            // read a name.
            if (adapter.getItemViewType(position) != 0) {
                rows.add("Ad");
                continue;
            }
            // A fresh holder per row reads the name through the adapter alone, without depending
            // on the list having laid out or kept any views.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, position);
            rows.add(text(holder.itemView, R.id.txtBusinessName));
        }
        return rows;
    }
}
