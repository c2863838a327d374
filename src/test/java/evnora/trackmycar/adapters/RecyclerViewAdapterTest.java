package evnora.trackmycar.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.entities.YelpEntry;
import evnora.trackmycar.viewholders.YelpViewHolder;
import io.realm.RealmList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Counts at the end of the list: an ad slot is a row only with an item after it. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest extends AppTestBase {

    @Test
    public void lastAdSlotIsARowOnlyWithAnItemAfterIt() {
        RealmList<YelpEntry> data = new RealmList<>();
        for (int i = 0; i < 5; i++) {
            data.add(new YelpEntry());
        }
        List<NativeExpressAdView> ads = new ArrayList<>();
        ads.add(new NativeExpressAdView(app()));
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        RecyclerViewAdapter<YelpEntry, YelpViewHolder> adapter =
                new RecyclerViewAdapter<>(data, ads, YelpViewHolder.class, R.layout.item_yelp_business, null);
        list.setAdapter(adapter);
        assertEquals(5, adapter.getItemCount());
        data.add(new YelpEntry());
        assertEquals(7, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(5));
    }
}
