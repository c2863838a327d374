/*
 * Tests the two list adapters on a bare RecyclerView backed by in-memory RealmLists. For
 * RecyclerViewAdapter it checks how ad rows are mixed in with item rows and which item a click
 * maps to. For RecyclerViewRealmAdapter it checks how Realm change sets become RecyclerView
 * notifications, calling its private listener field directly.
 */
package evnora.trackmycar.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.entities.YelpEntry;
import evnora.trackmycar.viewholders.YelpViewHolder;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest extends AppTestBase {

    /** An ad slot is a row only with an item after it; a click on a row after an ad reports that row's item. */
    @Test
    public void lastAdSlotIsARowOnlyWithAnItemAfterItAndClicksReportTheirItem() {
        RealmList<YelpEntry> data = new RealmList<>();
        data.add(new YelpEntry());
        List<NativeExpressAdView> ads = new ArrayList<>();
        List<YelpEntry> clicked = new ArrayList<>();
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        RecyclerViewAdapter<YelpEntry, YelpViewHolder> adapter = new RecyclerViewAdapter<>(data, ads,
                YelpViewHolder.class, R.layout.item_yelp_business, (item, view) -> clicked.add(item));
        list.setAdapter(adapter);
        // With one item and no ads there is one row.
        assertEquals(1, adapter.getItemCount());
        for (int i = 1; i < 5; i++) {
            data.add(new YelpEntry());
        }
        ads.add(new NativeExpressAdView(app()));
        // With five items and one ad, the ad slot after item 5 has no item following it, so there
        // are still 5 rows.
        assertEquals(5, adapter.getItemCount());
        data.add(new YelpEntry());
        // A sixth item turns the ad into a row: 6 items plus 1 ad gives 7, with the ad at position
        // 5 as view type 1.
        assertEquals(7, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(5));

        // Measuring and laying out a very tall list makes all 7 rows real views, so position 6 can
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Row 6 comes after the ad at position 5, so it maps to item index 6 - 1 = 5.
        list.getLayoutManager().findViewByPosition(6).performClick();
        assertSame(data.get(5), clicked.get(0));
    }

    /** RecyclerViewRealmAdapter notifies an inserted row as one row. */
    @Test
    public void realmAdapterNotifiesEachInsertedRow() throws Exception {
        RealmList<YelpEntry> data = new RealmList<>();
        data.add(new YelpEntry());
        RecyclerViewRealmAdapter<YelpEntry, YelpViewHolder> adapter =
                new RecyclerViewRealmAdapter<>(data, YelpViewHolder.class, R.layout.item_yelp_business, null);
        int[] inserted = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        // The private listener is called directly with a hand-made change set, so no live Realm is
        // needed.
        Field listener = RecyclerViewRealmAdapter.class.getDeclaredField("mChangeListener");
        listener.setAccessible(true);
        // Empty arrays for deletions and changes mean only the insertion range can produce
        // notifications.
        OrderedCollectionChangeSet.Range[] none = {};
        ((OrderedRealmCollectionChangeListener<Object>) listener.get(adapter)).onChange(data, new OrderedCollectionChangeSet() {
            public Range[] getDeletionRanges() { return none; }
            // Range(1, 1) is one row starting at index 1, so the observer's total must come to
            // exactly 1.
            public Range[] getInsertionRanges() { return new Range[]{new Range(1, 1)}; }
            public Range[] getChangeRanges() { return none; }
        });
        assertEquals(1, inserted[0]);
    }
}
