/*
 * Checks Home's distance text in each unit and its accuracy text and colour, then the arrow's
 * angle calculation. The car is saved at latitude 37, longitude -122, and each constant is a
 * latitude due north of it. Each call to at sets Globals.mUnit, sends a fix and compares
 * txtDistance, so the unit takes effect from the next fix. The unit is reset after each test
 * because Globals.mUnit is static.
 */
package evnora.trackmycar.activities;

import android.view.View;
import android.widget.TextView;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.Globals.Unit;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeDistanceRulesTest extends AppTestBase {
    /**
     * Latitudes due north of the car at 37: M800 shows as "800.0 Meters", M1 as "1.0 Meter", M1609
     * as "1.0 Mile" and M2000 as "2.0 Kilometers". M150_25 shows as "150.3 Meters", which checks
     * half-up rounding of the last digit.
     */
    private static final double M100 = 37.0009010823, M150_25 = 37.0013538761, M800 = 37.007208655,
            M1 = 37.000009010824, M1609 = 37.014501102, M2000 = 37.01802162;
    private View mRoot;

    @After
    public void resetUnit() {
        Globals.mUnit = Unit.Meters;
    }

    /**
     * Longitude -122 matches the car's, so the whole distance comes from the latitude difference.
     */
    private void at(Unit unit, double latitude, float accuracy, String distance) {
        Globals.mUnit = unit;
        fix(latitude, -122, accuracy);
        assertEquals(distance, text(mRoot, R.id.txtDistance));
    }

    private void accuracy(String text, int color) {
        TextView view = mRoot.findViewById(R.id.txtAccuracy);
        assertEquals(text, view.getText().toString());
        // The colour is resolved from the resource, so the check holds whatever the resource's
        // value is.
        assertEquals(app().getColor(color), view.getCurrentTextColor());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Each unit, Automatic's ranges, singular/plural, half-up rounding, accuracy colours. */
    @Test
    public void distanceUnitsRoundingAndAccuracyBands() {
        UserPreferences.saveCarLocation(app(), 37, -122);
        mRoot = startHomeWithLocation().getWindow().getDecorView();
        // In Automatic, the distance expected as "328.1 Feet" stays in feet, the one at M150_25
        // switches to meters, and M800 and M2000 switch to miles. Accuracy is shown in whole feet:
        // 5 m is 16 ft, 11 m is 36 ft and 21 m is 69 ft, each in its own colour band.
        at(Unit.Automatic, M100, 5, "328.1 Feet");
        accuracy("Accuracy: 16ft", R.color.DarkerGreen);
        at(Unit.Automatic, M150_25, 11, "150.3 Meters");
        accuracy("Accuracy: 36ft", R.color.Yellow);
        at(Unit.Automatic, M800, 21, "0.5 Mile");
        accuracy("Accuracy: 69ft", R.color.ErrorRed);
        at(Unit.Automatic, M2000, 5, "1.24 Miles");
        at(Unit.Feet, M800, 5, "2624.7 Feet");
        // Values up to 1.0 take the singular unit ("1.0 Meter", "0.8 Kilometer", "0.5 Mile") and
        // larger ones the plural. Miles show two decimals, as 2000 m gives 1.24.
        at(Unit.Meters, M1, 5, "1.0 Meter");
        at(Unit.Meters, M800, 5, "800.0 Meters");
        at(Unit.Kilometers, M800, 5, "0.8 Kilometer");
        at(Unit.Kilometers, M2000, 5, "2.0 Kilometers");
        at(Unit.Miles, M1609, 5, "1.0 Mile");
        at(Unit.Miles, M2000, 5, "1.24 Miles");
    }

    /** The arrow's angle is the bearing to the car minus the heading, bearings in 0..360. */
    @Test
    public void degreesAreBearingMinusHeading() {
        // The activity is built but not started; getDegrees needs no view.
        Home home = Robolectric.buildActivity(Home.class).get();
        // From (0,0) to (0,1) the bearing is due east, 90; with heading 100 the result is -10, not
        // normalised.
        assertEquals(90 - 100, home.getDegrees(0, 0, 0, 1, 100), 1e-9);
        // Due west is -90, which is brought into 0..360 as 270.
        assertEquals(270, home.getDegrees(0, 0, 0, -1, 0), 1e-9);
    }
}
