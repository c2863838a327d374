/*
 * Fills the hooks of the generic ListFragment to show YelpEntry rows through YelpViewHolder,
 * loaded by a YelpService built from a search term and coordinates. The factory stores the term
 * and position in fields that createViewModel reads later. The public setters change the
 * orientation, row layout and ad flag that the overriding getters return. Tapping a row opens an
 * OpenYelpBusiness dialog as a child fragment, and each view creation logs a content-view event
 * through Answers.
 */
package evnora.trackmycar.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import evnora.trackmycar.R;
import evnora.trackmycar.adapters.RecyclerViewAdapter;
import evnora.trackmycar.entities.YelpEntry;
import evnora.trackmycar.fragments.dialogfragments.OpenYelpBusiness;
import evnora.trackmycar.networking.services.YelpService;
import evnora.trackmycar.viewholders.YelpViewHolder;
import evnora.trackmycar.viewmodels.ListViewModel;

public class YelpListFragment extends ListFragment<YelpEntry, YelpViewHolder>
{
    private String mTerm;
    private double mLat, mLong;
    private boolean mShouldShowAds = true;
    /**
     * Defaults are a vertical list, the standard business row layout and ads shown; each one can
     * be replaced through its setter.
     */
    private int mOrientation = LinearLayoutManager.VERTICAL;
    private int mLayoutID = R.layout.item_yelp_business;

    /**
     * The arguments are held only in plain fields, not in the fragment's arguments Bundle, and
     * createViewModel passes them unchanged to YelpService.
     */
    public static YelpListFragment createInstance(String term,
                                                  double lat,
                                                  double longitude)
    {
        YelpListFragment fragment = new YelpListFragment();
        fragment.mTerm = term;
        fragment.mLat = lat;
        fragment.mLong = longitude;
        return fragment;
    }

    @Override
    protected int getRowItemLayoutID() {
        return mLayoutID;
    }

    @Override
    protected Class<YelpViewHolder> getViewHolderClass() {
        return YelpViewHolder.class;
    }

    @Override
    protected ListViewModel<YelpEntry> createViewModel()
    {
        return new ListViewModel<>(new YelpService(getContext(),
                                                   mTerm,
                                                   mLat,
                                                   mLong));
    }

    @Override
    protected boolean isRefreshingEnabled() {
        return false;
    }

    @Override
    protected int getLinearLayoutOrientation() {
        return mOrientation;
    }

    public void setLinearLayoutManagerOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setLayoutID(int layoutID) {
        mLayoutID = layoutID;
    }

    public void setShouldShowAds(boolean shouldShowAds) {
        mShouldShowAds = shouldShowAds;
    }

    @Override
    protected RecyclerViewAdapter.OnItemClickedListener<YelpEntry> getItemClickedListener()
    {
        // Each click builds a new dialog for the tapped entry and shows it on this fragment's
        // child fragment manager with an empty tag.
        return (entry, view) -> {
            OpenYelpBusiness dialogFragment = OpenYelpBusiness.createInstance(entry);
            dialogFragment.show(getChildFragmentManager(), "");
        };
    }

    @Override
    protected void onViewCreated(View view)
    {
        super.onViewCreated(view);
        //Log Content View
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Nearby Places"));
    }

    @Override
    protected boolean shouldShowAds() {
        return mShouldShowAds;
    }
}
