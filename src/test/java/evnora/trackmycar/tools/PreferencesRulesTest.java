/*
 * Checks, under Robolectric, what UserPreferences reads back on a fresh install, after bad stored
 * values and after clearing the car, and how the Globals unit and map-mode enums turn number codes
 * into values. The tests change the static Globals.mUnit and Globals.mMapMode, so resetGlobals
 * puts them back after each test and later tests start from Meters and RoadMap.
 */
package evnora.trackmycar.tools;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import evnora.trackmycar.AppTestBase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest extends AppTestBase {
    private final Context mContext = app();

    @After
    public void resetGlobals() {
        Globals.mUnit = Globals.Unit.Meters;
        Globals.mMapMode = Globals.MapModes.RoadMap;
    }

    /** A known code sets the unit or map mode, an unknown one falls back. */
    @Test
    public void globalsUnknownCodesFallBack() {
        // setValue is called on the current constant but replaces the static field itself. Code 99
        // is unknown to both enums, yet the fallbacks differ: the unit goes to Meters while the
        // map mode goes to Hybrid.
        Globals.mUnit.setValue(4);
        assertEquals(Globals.Unit.Automatic, Globals.mUnit);
        Globals.mUnit.setValue(99);
        assertEquals(Globals.Unit.Meters, Globals.mUnit);
        Globals.mMapMode.setValue(1);
        assertEquals(Globals.MapModes.Satellite, Globals.mMapMode);
        Globals.mMapMode.setValue(99);
        assertEquals(Globals.MapModes.Hybrid, Globals.mMapMode);
    }

    /** What a fresh install reads. */
    @Test
    public void absentValues() {
        assertFalse(UserPreferences.carLocationExists(mContext));
        // Missing car coordinates read back as -1, not 0. The delta of 0 demands exactly that
        // value.
        assertEquals(-1, UserPreferences.getCarLocationLatitude(mContext), 0);
        assertEquals(-1, UserPreferences.getCarLocationLongitude(mContext), 0);
        assertNull(UserPreferences.getLastLatLng(mContext));
        assertFalse(UserPreferences.unitExists(mContext));
        assertFalse(UserPreferences.mapModeExists(mContext));
        assertFalse(UserPreferences.attachedNoteExists(mContext));
        assertFalse(UserPreferences.carDescriptionExists(mContext));
        assertFalse(UserPreferences.saveTimeStartExists(mContext));
        // With nothing stored, the first-time flag reads true, unlike the other flags above.
        assertTrue(UserPreferences.getIsFirstTimeUser(mContext));
    }

    /** The last position is dropped when a value does not parse or is 0. */
    @Test
    public void lastLatLngUnparsableOrZeroIsNull() {
        // The assert shows the first number is read back as latitude and the second as longitude.
        UserPreferences.setLastLonLat(mContext, 1.5, 2.5);
        assertEquals(new LatLng(1.5, 2.5), UserPreferences.getLastLatLng(mContext));
        // Writes straight into the PreferencesInfo file, skipping UserPreferences, to plant a
        // non-numeric latitude string. getLastLatLng must then give null rather than throw.
        mContext.getSharedPreferences("PreferencesInfo", Context.MODE_PRIVATE).edit()
                .putString("LastLatitude", "north").apply();
        assertNull(UserPreferences.getLastLatLng(mContext));
        // A coordinate of 0 counts as unset, so this pair also reads back as null.
        UserPreferences.setLastLonLat(mContext, 1.5, 0);
        assertNull(UserPreferences.getLastLatLng(mContext));
    }

    /** Clearing the car clears the whole UserInfo file, not the car description. */
    @Test
    public void clearCarLocationClearsUserInfo() {
        UserPreferences.saveCarLocation(mContext, 37, -122);
        UserPreferences.saveAttachedNote(mContext, "Level 2");
        UserPreferences.saveTimeStart(mContext, Calendar.getInstance());
        UserPreferences.saveCarDescription(mContext, "Red van");
        UserPreferences.clearCarLocation(mContext);
        assertFalse(UserPreferences.carLocationExists(mContext));
        assertFalse(UserPreferences.attachedNoteExists(mContext));
        assertFalse(UserPreferences.saveTimeStartExists(mContext));
        // The description comes back unchanged, so it is kept outside what clearCarLocation wipes.
        assertEquals("Red van", UserPreferences.getCarDescription(mContext));
    }
}
