/*
 * Exercises ListFragment's paging inside YelpBusinesses against a local YelpApiServer. The server
 * is started and stopped inside the test, and the finally block shuts it down even when an
 * assertion fails.
 */
package evnora.trackmycar.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.activities.YelpBusinesses;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import yelpapi.YelpApiServer;

import static org.junit.Assert.assertEquals;

/** Paging asks for no more pages once the list holds 100 items; a view made again shows them all. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest extends AppTestBase {

    @Test
    public void pagingStopsAtOneHundredItemsAndAViewMadeAgainKeepsThem() throws Exception {
        YelpApiServer yelp = startYelp();
        UserPreferences.saveCarLocation(app(), YelpApiServer.CENTER_LATITUDE, YelpApiServer.CENTER_LONGITUDE);
        try {
            YelpBusinesses activity = Robolectric.setupActivity(YelpBusinesses.class);
            ListFragment<?, ?> fragment = (ListFragment<?, ?>) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainerYelpBusinesses);
            RecyclerView list = fragment.getRecyclerView();
            View loadingMore = fragment.getView().findViewById(R.id.progressBarLoadMore);
            await(() -> list.getAdapter() != null);
            // A request for more from offset 0 must show the loading bar at once and hide it when
            // the page has arrived.
            fragment.loadMoreData(0);
            assertEquals(View.VISIBLE, loadingMore.getVisibility());
            await(() -> loadingMore.getVisibility() == View.GONE);
            // The first load plus the extra page give 120 rows. loadMoreData(100) must then start
            // nothing, so the bar stays GONE immediately.
            assertEquals(120, list.getAdapter().getItemCount());
            fragment.loadMoreData(100);
            assertEquals(View.GONE, loadingMore.getVisibility());
            // Detaching and attaching rebuild the fragment's view; the fresh RecyclerView from
            // getRecyclerView must come back with all 120 rows.
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            assertEquals(120, fragment.getRecyclerView().getAdapter().getItemCount());
        } finally {
            yelp.stop();
        }
    }
}
