/*
 * Fetches Yelp businesses for one search term near a fixed point. DataService chooses the path:
 * network pages while connected, stored entries otherwise. It also saves each page it fetches.
 */
package evnora.trackmycar.networking.services;

import android.content.Context;

import evnora.trackmycar.entities.YelpEntry;
import evnora.trackmycar.networking.results.BaseResult;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import retrofit2.Response;

public class YelpService extends DataService<YelpEntry>
{
    private double mLat, mLong;
    private String mTerm;

    public YelpService(Context context, String term, double lat, double longitude)
    {
        super(context);
        mTerm = term;
        mLat = lat;
        mLong = longitude;
    }

    @Override
    protected RealmList<YelpEntry> getAllLocal()
    {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<YelpEntry> result = realm.where(YelpEntry.class)
                .findAll();

        RealmList<YelpEntry> list = new RealmList<>();
        // Copies the live query results into a standalone list. Every stored entry is returned,
        // whatever term or location it was fetched with.
        list.addAll(result.subList(0, result.size()));
        return list;
    }

    @Override
    protected Observable<Response<BaseResult<YelpEntry>>> getAllNetwork(int offset)
    {
        // Latitude and longitude go as decimal strings, so 40.5 becomes "40.5". Each page holds up
        // to 50 entries, so offsets 0, 50 and 100 request successive pages.
        return getApiClient().getYelpLocations(mTerm, String.valueOf(mLat), String.valueOf(mLong), 5000, 50, offset);
    }
}
