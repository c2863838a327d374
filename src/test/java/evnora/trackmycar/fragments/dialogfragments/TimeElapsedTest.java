/*
 * Opens the TimeElapsed dialog from Home and checks how a stored parking start is worded relative
 * to now. The default time zone is forced to UTC for the test, and the finally block restores the
 * previous zone even when an assertion fails.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeElapsedTest extends AppTestBase {
    /**
     * The dialog's root view, set once the dialog is open; shown reads the message from it.
     */
    private View mView;

    /** The dialog's text for a start time the given seconds ago, read within one clock second. */
    private String shown(long seconds) {
        // Repeats until the start is saved and the text read within the same wall-clock second, so
        // the expected count of seconds is not off by one.
        while (true) {
            long now = System.currentTimeMillis();
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(now - seconds * 1000);
            UserPreferences.saveTimeStart(app(), start);
            idleFor(1000);
            String text = text(mView, R.id.txtMessageTimeElapsed);
            if (System.currentTimeMillis() / 1000 == now / 1000) {
                return text;
            }
        }
    }

    /** Days, hours, minutes, seconds in words, singular/plural, "and", early returns. */
    @Test
    public void timeElapsedWording() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            FragmentActivity home = startHome().get();
            click(home.getWindow().getDecorView(), R.id.fabTimeElapsed);
            mView = dialog(home.getSupportFragmentManager(), TimeElapsed.class).getView();
            assertEquals("2 Days and 3 Hours ", shown(2 * 86400 + 3 * 3600));
            assertEquals(app().getString(R.string.CarHasBeenParkedFor), text(mView, R.id.txtTimeElapsedInfo));
            // 90061 s = 86400 + 3600 + 60 + 1, so every unit is 1 and takes the singular word.
            assertEquals("1 Day 1 Hour 1 Minute and 1 Second ", shown(90061));
            assertEquals("2 Hours and 5 Minutes ", shown(2 * 3600 + 300));
            assertEquals("1 Hour and 5 Seconds ", shown(3605));
            // Zero elapsed time gives an empty string, with no trailing space.
            assertEquals("", shown(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
