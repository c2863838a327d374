/*
 * Drives the YelpBusinesses screen with Robolectric against a local YelpApiServer, with the car
 * saved at that server's centre coordinates before each test. setUp starts the server and tearDown
 * stops it. The second test also stops it partway through, so tearDown stops it a second time. The
 * list helper waits for the RecyclerView's adapter before anyone reads rows, and listFragments
 * reaches dialogs through the list fragment's child fragment manager.
 */
package evnora.trackmycar.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.Utilities;
import evnora.trackmycar.fragments.dialogfragments.ErrorInfo;
import evnora.trackmycar.fragments.dialogfragments.OpenYelpBusiness;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import yelpapi.YelpApiServer;

import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** YelpBusinesses around the saved car, against the Yelp stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest extends AppTestBase {
    /**
     * A new server is started for each test; it is held here so tearDown, or a test that needs the
     * server down, can stop it.
     */
    private YelpApiServer mYelp;

    @Before
    public void setUp() throws Exception {
        mYelp = startYelp();
        // Saved before any activity is built, so every YelpBusinesses started in these tests reads
        // this point as the car location.
        UserPreferences.saveCarLocation(app(), YelpApiServer.CENTER_LATITUDE, YelpApiServer.CENTER_LONGITUDE);
    }

    @After
    public void tearDown() {
        mYelp.stop();
    }

    /**
     * await polls until the adapter exists, and the extra 100 ms idle lets layout bind rows,
     * because findViewHolderForAdapterPosition returns null for positions not yet laid out.
     */
    private static RecyclerView list(YelpBusinesses activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        idleFor(100);
        return list;
    }

    /**
     * OpenYelpBusiness and ErrorInfo are looked up in the child manager of the fragment in
     * fragmentContainerYelpBusinesses, not in the activity's own manager.
     */
    private static FragmentManager listFragments(YelpBusinesses activity) {
        return activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerYelpBusinesses).getChildFragmentManager();
    }

    /** Rows with ads, the next page on scrolling with each business once, a tap that opens a business's page, recreated with its box open. */
    @Test
    public void listsPagesAndOpensBusinesses() throws Exception {
        ActivityController<YelpBusinesses> controller = Robolectric.buildActivity(YelpBusinesses.class).setup();
        YelpBusinesses activity = controller.get();
        RecyclerView list = list(activity);
        // By the time rows show, a non-empty token must already be stored.
        assertFalse(Utilities.getYelpToken(app()).isEmpty());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Quillmoor Coffee", text(first, R.id.txtBusinessName));
        assertEquals("Coffee & Tea", text(first, R.id.txtBusinessCategory));
        assertEquals("Open", text(first, R.id.txtIsOpen));
        assertEquals("0.07 mi", text(first, R.id.txtDistanceFrom));
        assertEquals("3 Reviews", text(first, R.id.txtReviewCount));
        ImageView stars = (ImageView) first.findViewById(R.id.imgRating);
        assertEquals(R.mipmap.stars_small_0, shadowOf(stars.getDrawable()).getCreatedFromResId());
        // The first page gives 60 rows, counting the ad rows.
        assertEquals(60, rows(list).size());

        // Scrolling to the last row asks for the next page, and the wait ends when the row count
        // reaches 76.
        list.scrollToPosition(59);
        await(() -> list.getAdapter().getItemCount() == 76);
        List<String> rows = rows(list);
        // Every fifth position from 5 up to 60 must be an ad and no other row may be one, so
        // position 0 and positions 61 to 75 are businesses.
        for (int position = 0; position < rows.size(); position++) {
            assertEquals(position > 0 && position % 5 == 0 && position <= 60, rows.get(position).equals("Ad"));
        }
        // 76 rows with ads at 5, 10, ..., 60 gives 12 ad rows and 64 businesses; 64 distinct names
        // plus the single "Ad" string is 65, so no business repeats across pages.
        assertEquals(65, new HashSet<>(rows).size());

        // Row 6 is scrolled back into view so its view holder exists before the click; 6 is not a
        // multiple of 5, so it is a business row.
        list.scrollToPosition(6);
        idleFor(100);
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        idle();
        OpenYelpBusiness open = dialog(listFragments(activity), OpenYelpBusiness.class);
        assertEquals("Open " + rows.get(6) + " on Yelp?", text(open.getView(), R.id.txtOpenYelpBusiness));
        click(open.getView(), R.id.btnYesOpenYelpBusiness);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL must end with the first word of the business name, in lower case.
        assertTrue(page.getDataString().endsWith(rows.get(6).split(" ")[0].toLowerCase()));

        // The second tap opens the dialog again before recreate, so the rebuild runs with a dialog
        // showing. list() is called on the new activity because the old views are gone.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        idle();
        controller.recreate();
        assertEquals("Quillmoor Coffee", rows(list(controller.get())).get(0));
    }

    /** With the server down ErrorInfo says so until Okay; offline the rows fetched earlier show. */
    @Test
    public void serverDownShowsErrorAndOfflineShowsStoredRows() throws Exception {
        // Rows fetched while the server is up, kept so they can be compared with the offline list
        // at the end.
        List<String> online = rows(list(Robolectric.setupActivity(YelpBusinesses.class)));
        // With the server stopped, the next activity's request fails and ErrorInfo must appear.
        mYelp.stop();

        YelpBusinesses down = Robolectric.setupActivity(YelpBusinesses.class);
        await(() -> dialog(listFragments(down), ErrorInfo.class) != null);
        View error = dialog(listFragments(down), ErrorInfo.class).getView();
        assertEquals("An unknown error occurred, please try again at a later time.", text(error, R.id.txtBody));
        click(error, R.id.btnOkay);
        // Okay removes the dialog from the child manager.
        assertNull(dialog(listFragments(down), ErrorInfo.class));

        // A null active network makes the app see no connection, so the third activity must build
        // its rows from what it kept after the first fetch, and they must match exactly.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(online, rows(list(Robolectric.setupActivity(YelpBusinesses.class))));
    }
}
