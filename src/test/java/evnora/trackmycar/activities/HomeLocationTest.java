/*
 * Tests Home's location flow against Robolectric's location and sensor shadows, plus a
 * YelpApiServer started before and stopped after each test: the first-launch welcome, permission
 * requests, refusals and the rationale, GPS status, setting the car's spot and opening Nearby,
 * distance and accuracy on each fix, the unit picker, the compass arrow and the find buttons. The
 * helpers get the map through its fragment, check the camera, refuse the permission while Home is
 * paused, and send orientation events. Globals' static unit and map mode are reset before each
 * test.
 */
package evnora.trackmycar.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.fragments.dialogfragments.ManageUnits;
import evnora.trackmycar.fragments.dialogfragments.Nearby;
import evnora.trackmycar.fragments.dialogfragments.RetryPermission;
import evnora.trackmycar.fragments.dialogfragments.SetGPS;
import evnora.trackmycar.fragments.dialogfragments.TMCMessageBox;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import yelpapi.YelpApiServer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's start, location permission, GPS status, car spot, distance, unit, arrow, find buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest extends AppTestBase {
    /**
     * Rounded through float, so each constant holds the float value of the coordinate; comparisons
     * against values that passed through a float then line up.
     */
    private static final double LAT = (float) 37.7749, LNG = (float) -122.4194;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private YelpApiServer mYelp;

    @Before
    public void setUp() throws Exception {
        Globals.mUnit = Globals.Unit.Meters;
        Globals.mMapMode = Globals.MapModes.RoadMap;
        // A fresh server per test, so one test's requests don't carry over into another.
        mYelp = startYelp();
    }

    @After
    public void tearDown() {
        mYelp.stop();
    }

    private static View root(Home home) {
        return home.getWindow().getDecorView();
    }

    private static FragmentManager fm(Home home) {
        return home.getSupportFragmentManager();
    }

    private static GoogleMap map(Home home) {
        // The map arrives in a callback; idle() runs it before the array is read, and the method
        // returns null if it never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fm(home).findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static void assertCamera(Home home, double lat, double lng) {
        CameraPosition camera = map(home).getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-5);
        assertEquals(lng, camera.target.longitude, 1e-5);
        // Every camera move in these tests is expected at zoom 17.
        assertEquals(17f, camera.zoom, 0f);
    }

    /** The system's permission screen pauses Home; the user refuses; Home resumes. */
    private static void deny(ActivityController<Home> controller) {
        controller.pause();
        answerPermission(controller.get(), false);
        // The refusal arrives while Home is paused, as it would behind the system dialog; resume
        // and idle then let Home react to it.
        controller.resume();
        idle();
    }

    private static void heading(float degrees) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Sends one orientation event whose first value is the heading in degrees, at high
        // accuracy. The orientation sensor must be registered with the shadow first, as the
        // compass test does.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(manager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                new float[]{degrees, 0f, 0f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        idle();
    }

    /** Map, FAB menu, GPS status, distance and banner; the welcome box on the first launch only, Yes opens the Tour. */
    @Test
    public void startShowsHomeAndWelcomeOnFirstLaunchOnly() {
        setGPS(true);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        assertTrue(fm(home).findFragmentById(R.id.map).getView().isShown());
        assertTrue(home.findViewById(R.id.fabMenu).isShown());
        assertEquals("Searching", text(root(home), R.id.txtGPSStatus));
        assertEquals(app().getString(R.string.CarLocationNotSet), text(root(home), R.id.txtDistance));
        assertEquals("Ad", text(root(home), R.id.bannerAd));
        // The welcome box only appears on the first launch; Yes closes it and starts the Tour.
        TMCMessageBox welcome = dialog(fm(home), TMCMessageBox.class);
        assertEquals("Welcome to Track My Car! ", text(welcome.getView(), R.id.title));
        click(welcome.getView(), R.id.btnYes);
        assertNull(dialog(fm(home), TMCMessageBox.class));
        assertEquals(Tour.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A second Home, built after the first launch was handled, must show no welcome box, so
        // the first-launch flag is stored.
        Home second = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        assertNull(dialog(fm(second), TMCMessageBox.class));
    }

    /** Recreated with Home, the welcome box, Set Location and Nearby keep what they were given. */
    @Test
    public void dialogsKeepTheirTextsWhenHomeIsRecreated() throws Exception {
        UserPreferences.saveCarLocation(app(), LAT, LNG);
        setGPS(true);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        answerPermission(controller.get(), true);
        // Opening Set Location with a car already saved shows the existing-location message;
        // recreating Home must keep that text and the welcome box's title.
        click(root(controller.get()), R.id.fabSetLocation);
        controller.recreate();
        idle();
        Home home = controller.get();
        assertEquals("Welcome to Track My Car! ", text(dialog(fm(home), TMCMessageBox.class).getView(), R.id.title));
        SetGPS setGPS = dialog(fm(home), SetGPS.class);
        assertEquals(app().getString(R.string.ExistingCarLocation), text(setGPS.getView(), R.id.txtSetGPSMessage));
        click(setGPS.getView(), R.id.btnCancelGPS);
        fix(LAT, LNG, 8f);
        click(root(home), R.id.fabSetLocation);
        // Confirming opens Nearby; after another recreation it must still fill its list, expected
        // to hold 50 rows.
        click(dialog(fm(home), SetGPS.class).getView(), R.id.btnConfirmGPS);
        controller.recreate();
        idle();
        View nearby = dialog(fm(controller.get()), Nearby.class).getView();
        await(() -> ((RecyclerView) nearby.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(50, rows((RecyclerView) nearby.findViewById(R.id.recyclerView)).size());
    }

    /** With a rationale, RetryPermission asks (again after a refusal); granted, fixes reach Home. */
    @Test
    public void rationaleRetriesAndGrantStartsUpdates() {
        // With the rationale flag set, Home must not call the system request itself; it shows
        // RetryPermission first.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        ActivityController<Home> controller = startHome();
        controller.recreate();
        idle();
        Home home = controller.get();
        fix(LAT, LNG, 8f);
        // Without the permission, the fix does not reach Home, so the status stays Searching.
        assertEquals("Searching", text(root(home), R.id.txtGPSStatus));
        assertNull(shadowOf(home).getLastRequestedPermission());
        RetryPermission retry = dialog(fm(home), RetryPermission.class);
        assertEquals(app().getString(R.string.GPSPermissionRationale), text(retry.getView(), R.id.txtPermissionRationale));
        click(retry.getView(), R.id.btnRequestPermission);
        assertArrayEquals(new String[]{FINE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        deny(controller);
        // After a refusal while the rationale still applies, no message box appears;
        // RetryPermission is offered again.
        assertNull(dialog(fm(home), TMCMessageBox.class));
        click(dialog(fm(home), RetryPermission.class).getView(), R.id.btnRequestPermission);
        answerPermission(home, true);
        fix(LAT, LNG, 8f);
        assertEquals("Receiving", text(root(home), R.id.txtGPSStatus));
    }

    /** Refused for good, Home offers the app's settings screen (Yes) or closes (No). */
    @Test
    public void refusedOffersAppSettingsOrCloses() {
        ActivityController<Home> controller = startHome();
        // With no rationale, Home asks for the fine location permission directly at start.
        assertArrayEquals(new String[]{FINE}, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        deny(controller);
        TMCMessageBox box = dialog(fm(controller.get()), TMCMessageBox.class);
        assertEquals(app().getString(R.string.GPSPermissionNotGranted), text(box.getView(), R.id.message));
        click(box.getView(), R.id.btnYes);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for the app's own package, and Home stays open.
        assertEquals("package:evnora.trackmycar", settings.getDataString());
        assertFalse(controller.get().isFinishing());
        controller = startHome();
        deny(controller);
        // In a second run, No closes Home.
        click(dialog(fm(controller.get()), TMCMessageBox.class).getView(), R.id.btnNo);
        assertTrue(controller.get().isFinishing());
    }

    /** Off with the provider off, Searching after the prompt, then Receiving and the camera on the first fix; the icon opens location settings, Searching again on return; updates go on after a pause. */
    @Test
    public void gpsStatusFirstFixAndLocationSettings() {
        // Marked as a returning user, so no welcome box opens over the status checks.
        UserPreferences.saveIsFirstTimeUser(app(), false);
        setGPS(false);
        Home off = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        // With the provider off, the status reads Off.
        assertEquals("Off", text(root(off), R.id.txtGPSStatus));
        ActivityController<Home> controller = startHome();
        Home home = controller.get();
        controller.pause();
        answerPermission(home, true);
        controller.resume();
        idle();
        assertEquals("Searching", text(root(home), R.id.txtGPSStatus));
        fix(LAT, LNG, 8f);
        assertEquals("Receiving", text(root(home), R.id.txtGPSStatus));
        // The first fix both switches the status to Receiving and centres the camera on it at zoom
        // 17.
        assertCamera(home, LAT, LNG);
        click(root(home), R.id.imgGPSStatus);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        controller.pause().stop().restart().resume();
        idle();
        // Returning from the location settings resets the status to Searching until the next fix.
        assertEquals("Searching", text(root(home), R.id.txtGPSStatus));
        // After a plain pause and resume, fixes still reach Home.
        controller.pause().resume();
        fix(LAT, LNG, 8f);
        assertEquals("Receiving", text(root(home), R.id.txtGPSStatus));
    }

    /** SetGPS's accuracy line refreshes every 250 ms; Confirm marks and saves the spot and time, says so, shows the distance from the next fix and opens Nearby without ads, each place once. */
    @Test
    public void setCarLocationMarksSavesAndOpensNearby() throws Exception {
        Home home = startHomeWithLocation();
        fix(LAT, LNG, 8f);
        click(root(home), R.id.fabSetLocation);
        SetGPS setGPS = dialog(fm(home), SetGPS.class);
        TextView accuracy = (TextView) setGPS.getView().findViewById(R.id.txtAccuracy);
        // 8 m shows as 26.0 feet; the 30 m fix below is expected as 98.0.
        assertEquals("Good Accuracy : 26.0 Feet", accuracy.getText().toString());
        assertEquals(0xFF43A047, accuracy.getCurrentTextColor());
        fix(LAT + 0.001, LNG, 30f);
        // The new fix does not change the text at once; only after the 250 ms refresh does it
        // switch to the bad band and its colour.
        assertEquals("Good Accuracy : 26.0 Feet", accuracy.getText().toString());
        idleFor(250);
        assertEquals("Bad Accuracy : 98.0 Feet", accuracy.getText().toString());
        assertEquals(0xFFFF5252, accuracy.getCurrentTextColor());
        click(setGPS.getView(), R.id.btnConfirmGPS);
        assertNull(dialog(fm(home), SetGPS.class));
        assertEquals(1, ((ViewGroup) fm(home).findFragmentById(R.id.map).getView()).getChildCount());
        assertTrue(UserPreferences.carLocationExists(app()));
        // The saved spot is the latest fix at LAT + 0.001, not the first one.
        assertEquals(LAT + 0.001, UserPreferences.getCarLocationLatitude(app()), 1e-5);
        assertEquals(LNG, UserPreferences.getCarLocationLongitude(app()), 1e-5);
        assertTrue(UserPreferences.saveTimeStartExists(app()));
        assertEquals(app().getString(R.string.CarLocationSaved), text(root(home), R.id.txtDistance));
        fix(LAT, LNG, 8f);
        // The next fix, 0.001 degrees south of the saved spot, gives the distance, about 111 m.
        assertEquals("110.9 Meters", text(root(home), R.id.txtDistance));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtAccuracy).getVisibility());
        View nearby = dialog(fm(home), Nearby.class).getView();
        await(() -> {
            RecyclerView list = (RecyclerView) nearby.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null;
        });
        List<String> rows = rows((RecyclerView) nearby.findViewById(R.id.recyclerView));
        assertEquals(50, rows.size());
        // Nearby lists 50 rows, all different, and none of them is an ad row.
        assertEquals(50, new HashSet<>(rows).size());
        assertFalse(rows.contains("Ad"));
    }

    /** With a car saved, each fix shows the distance in the unit and the accuracy in feet in its band's colour. */
    @Test
    public void distanceAndAccuracyOnEachFix() {
        UserPreferences.saveCarLocation(app(), LAT, LNG);
        Home home = startHomeWithLocation();
        TextView accuracy = (TextView) home.findViewById(R.id.txtAccuracy);
        // A car is saved but no fix has arrived yet, so the distance reads the retrieving message.
        assertEquals(app().getString(R.string.RetrievingInfo), text(root(home), R.id.txtDistance));
        fix(LAT + 0.001, LNG, 15f);
        // 0.001 degrees of latitude is about 111.0 m and 0.002 about 222.0 m; 15 m of accuracy
        // shows as 49 ft and 5 m as 16 ft, each in a different colour.
        assertEquals("111.0 Meters", text(root(home), R.id.txtDistance));
        assertEquals("Accuracy: 49ft", accuracy.getText().toString());
        assertEquals(0xFFF9A825, accuracy.getCurrentTextColor());
        assertEquals(View.VISIBLE, accuracy.getVisibility());
        fix(LAT + 0.002, LNG, 5f);
        assertEquals("222.0 Meters", text(root(home), R.id.txtDistance));
        assertEquals("Accuracy: 16ft", accuracy.getText().toString());
        assertEquals(0xFF43A047, accuracy.getCurrentTextColor());
    }

    /** A tap on the distance opens ManageUnits; the unit saved is kept, used from the next fix and after a restart. */
    @Test
    public void changeUnitKeptAndUsedAfterRestart() {
        UserPreferences.saveCarLocation(app(), LAT, LNG);
        ActivityController<Home> controller = startHome();
        answerPermission(controller.get(), true);
        click(root(controller.get()), R.id.txtDistance);
        ManageUnits units = dialog(fm(controller.get()), ManageUnits.class);
        ((NumberPicker) units.getView().findViewById(R.id.pickerUnits)).setValue(Globals.Unit.Feet.getValue());
        click(units.getView(), R.id.btnSaveUnit);
        assertNull(dialog(fm(controller.get()), ManageUnits.class));
        assertEquals(Globals.Unit.Feet, Globals.mUnit);
        assertEquals(Globals.Unit.Feet.getValue(), UserPreferences.getUnit(app()));
        fix(LAT + 0.001, LNG, 8f);
        // 111 m in feet is about 364.1.
        assertEquals("364.1 Feet", text(root(controller.get()), R.id.txtDistance));
        controller.pause().stop().destroy();
        // Reset by hand, so the restarted Home can only get Feet from the saved preference.
        Globals.mUnit = Globals.Unit.Meters;
        Home home = startHome().get();
        fix(LAT + 0.001, LNG, 8f);
        assertEquals(Globals.Unit.Feet, Globals.mUnit);
        assertEquals("364.1 Feet", text(root(home), R.id.txtDistance));
    }

    /** Once fixed with a car confirmed, a heading turns the arrow clockwise by bearing - heading - declination; not before a fix. */
    @Test
    public void compassArrowTurnsTowardCarOnceFixed() throws Exception {
        // Adds an orientation sensor, so Home has one to listen to.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Home home = startHomeWithLocation();
        View arrow = home.findViewById(R.id.fabNavigationArrow);
        heading(0f);
        // Before any fix, a heading leaves the arrow without an animation.
        assertNull(arrow.getAnimation());
        fix(LAT + 0.001, LNG + 0.001, 8f);
        click(root(home), R.id.fabSetLocation);
        click(dialog(fm(home), SetGPS.class).getView(), R.id.btnConfirmGPS);
        fix(LAT, LNG, 8f);
        heading(0f);
        float[] bearing = new float[2];
        // results[1] from distanceBetween is the initial bearing from the phone to the car.
        Location.distanceBetween(LAT, LNG, LAT + 0.001, LNG + 0.001, bearing);
        float declination = new GeomagneticField((float) LAT, (float) LNG, 0f, System.currentTimeMillis()).getDeclination();
        // The rotation's target angle is private in RotateAnimation, so it is read by reflection.
        // With heading 0, it should be the bearing minus the magnetic declination at the phone,
        // within 0.5 degrees.
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        assertEquals(bearing[1] - declination, to.getFloat(arrow.getAnimation()), 0.5f);
    }

    /** FabFindCar moves the camera to the car, fabFindMe to the phone's last fix. */
    @Test
    public void findCarAndFindMeMoveCamera() {
        UserPreferences.saveCarLocation(app(), LAT + 0.01, LNG);
        Home home = startHomeWithLocation();
        fix(LAT, LNG, 8f);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fabFindCar).getVisibility());
        click(root(home), R.id.fabFindCar);
        // The car is saved 0.01 degrees north of the phone, so the two camera targets differ.
        assertCamera(home, LAT + 0.01, LNG);
        click(root(home), R.id.fabFindMe);
        assertCamera(home, LAT, LNG);
    }
}
