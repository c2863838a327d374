/*
 * Shows a list of Realm objects from a ListViewModel in a RecyclerView, can mix native ads into
 * it, and loads further pages when the adapter asks. onCreate builds the view model and subscribes
 * to its first page, its loading flag and its saving message. The first page reaches setUpAdapter,
 * which binds the adapter, publishes the list through getOnDataReadyObservable and listens for
 * load-more offsets that feed loadMoreData. Subclasses supply the view model, the view holder
 * class and the row layout. Subscriptions gathered in mSubscriptions are disposed together in
 * onDestroy.
 */
package evnora.trackmycar.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import evnora.trackmycar.R;
import evnora.trackmycar.Utilities;
import evnora.trackmycar.adapters.RecyclerViewAdapter;
import evnora.trackmycar.customviews.NonFlashProgressBar;
import evnora.trackmycar.fragments.dialogfragments.ErrorInfo;
import evnora.trackmycar.viewholders.BaseViewHolder;
import evnora.trackmycar.viewmodels.ListViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the Realm type shown in each row, and VH is the view holder class the adapter builds to
 * bind one T.
 */
public abstract class ListFragment<T extends RealmObject, VH extends BaseViewHolder<T>> extends Fragment {
    /**
     * Holds the subscriptions made in onCreate and loadMoreData so that onDestroy can dispose them
     * in one call.
     */
    private CompositeDisposable mSubscriptions;

    private ListViewModel<T> mViewModel;
    protected RecyclerView mRecyclerView;

    private RecyclerViewAdapter<T, VH> mAdapter;

    private NonFlashProgressBar mProgressBar;
    private NonFlashProgressBar mProgressBarLoadMore;
    private TextView mTxtNoData;

    /**
     * Stays null until the first page arrives; onCreateView uses it to rebind a recreated view
     * without fetching the data again.
     */
    private RealmList<T> mData;

    /**
     * loadMoreData asks for another page only while mData holds fewer than this many items.
     */
    private final int MAX_DATA_LIMIT = 100;

    /**
     * Read from resources in onCreate; ads are placed at one per this many items, so it must be
     * non-zero whenever shouldShowAds returns true, or the division throws.
     */
    private int NATIVE_AD_INTERVAL;

    /**
     * A BehaviorSubject replays the latest list, so a subscriber that arrives after the data was
     * loaded still receives it.
     */
    private BehaviorSubject<RealmList<T>> mOnDataReadySubject = BehaviorSubject.create();

    protected abstract ListViewModel<T> createViewModel();
    protected abstract Class<VH> getViewHolderClass();
    protected abstract int getRowItemLayoutID();

    /**
     * The default of null hands the adapter no click listener; subclasses override this to react
     * to row taps.
     */
    protected RecyclerViewAdapter.OnItemClickedListener<T> getItemClickedListener() {
        return null;
    }

    /**
     * Hook that runs after the standard views are looked up and before any earlier data is bound
     * again.
     */
    protected void onViewCreated(View view){}
    /**
     * While this returns false, addNativeExpressAds makes no ads and passes null to the adapter.
     */
    protected boolean shouldShowAds() { return false;}

    /**
     * Driven by the view model's saving messages: text that is not empty opens an indeterminate
     * dialog titled with that text, and null or empty text dismisses the current dialog.
     */
    protected void setSavingProgressDialog(String text) {
        if(!Utilities.isNullOrEmpty(text)) {
            mSaveProgress = ProgressDialog.show(getContext(), text, "", true);
        } else if(mSaveProgress != null){
            mSaveProgress.dismiss();
        }
    }

    protected ProgressDialog mSaveProgress;

    @Override
    public void onPause() {
        // Dismissing here keeps a saving dialog from staying on screen after the fragment pauses.
        if(mSaveProgress != null)
            mSaveProgress.dismiss();
        super.onPause();
    }


    /**
     * hide() hands out a read-only view, so callers can observe the list but cannot push values
     * into the subject.
     */
    public Observable<RealmList<T>> getOnDataReadyObservable() {
        return mOnDataReadySubject.hide();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any data is requested, because setUpAdapter needs it to count ads.
        NATIVE_AD_INTERVAL = getContext().getResources().getInteger(R.integer.native_ad_interval);

        mViewModel = createViewModel();

        mSubscriptions = new CompositeDisposable();

        // Asks for the first page at offset 0 and does the work on the io scheduler; results come
        // back on the main thread because setUpAdapter touches views.
        mSubscriptions.add(mViewModel.getData(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(data -> setUpAdapter(data),
                        throwable -> onError(throwable)));

        // Each loading flag shows or hides the main progress bar through setLoading.
        mSubscriptions.add(mViewModel.isLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loading -> setLoading(loading)));

        mSubscriptions.add(mViewModel.isSavingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> setSavingProgressDialog(message)));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from getLayoutID, and any override must still contain a RecyclerView
        // with the id recyclerView.
        View view = inflater.inflate(getLayoutID(), container, false);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mProgressBar = (NonFlashProgressBar)view.findViewById(R.id.progressBar);
        mProgressBarLoadMore = (NonFlashProgressBar)view.findViewById(R.id.progressBarLoadMore);

        mTxtNoData = (TextView)view.findViewById(R.id.txtNoData);

        // Fails at once with a clear message, since all list binding goes through the
        // RecyclerView.
        if (mRecyclerView == null)
            throw new NullPointerException("Can't find RecyclerView, make sure there is RecyclerView with the id 'recyclerView' in your layout.");

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        onViewCreated(view);

        // A view made again (e.g. back from the back stack) gets the data loaded so far.
        if (mData != null)
            setUpAdapter(mData);

        return view;
    }

    protected int getLayoutID () {
        return R.layout.fragment_generic_list;
    }


    protected boolean isRefreshingEnabled() {
        return true;
    }

    private void refresh() {
        mSubscriptions.add(mViewModel.getRefreshedData(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(data -> {

                        },
                        throwable -> onError(throwable)));
    }

    /**
     * The "Error" tag in the child fragment manager allows only one error dialog at a time: an
     * error that arrives while one is showing is dropped.
     */
    protected void onError(Throwable e){

        if(getChildFragmentManager().findFragmentByTag("Error") == null) {
            ErrorInfo errorInfo = ErrorInfo.createInstance("Error", e.getMessage(), false);

            errorInfo.setOnDismissedListener(() -> {});

            errorInfo.show(getChildFragmentManager(), "Error");
        }

    }

    @Override
    public void onDestroy() {
        // Disposing stops the view model streams from calling back into a fragment that has been
        // destroyed.
        super.onDestroy();

        if(mSubscriptions != null)
            mSubscriptions.dispose();
    }

    /**
     * Indexes mData directly, so position counts data items only, and the call fails before the
     * first page has arrived.
     */
    protected T getItem(int position) {
        return mData.get(position);
    }

    protected String getNoDataText() {
        return "No Data";
    }

    protected int getLinearLayoutOrientation() {
        return LinearLayoutManager.VERTICAL;
    }

    /**
     * Called with the first page from onCreate and again from onCreateView with mData; each call
     * builds a new layout manager and adapter for the list.
     */
    protected void setUpAdapter(RealmList<T> data) {

        mData = data;

        // Counts ads from the full list size, so with an interval of 10 a 25-item list gets 2 ads.
        List<NativeExpressAdView> adViews = addNativeExpressAds(mData.size());

        // Data-ready subscribers are notified before the list is wired to the RecyclerView.
        mOnDataReadySubject.onNext(mData);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(), getLinearLayoutOrientation(), false);

        mRecyclerView.setLayoutManager(linearLayout);

        mAdapter = new RecyclerViewAdapter<T, VH>(mData, adViews, getViewHolderClass(), getRowItemLayoutID(),
                getItemClickedListener());
        mRecyclerView.setAdapter(mAdapter);

        // The divider orientation follows the layout orientation, so a horizontal list gets
        // vertical separators between columns.
        int orientation = DividerItemDecoration.VERTICAL;

        if (getLinearLayoutOrientation() == LinearLayoutManager.HORIZONTAL)
            orientation = DividerItemDecoration.HORIZONTAL;

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), orientation);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Shows the no-data text when the list is empty.
        updateUI();

        // The adapter emits the offset to load next, and each offset is passed to loadMoreData on
        // the main thread.
        mAdapter.getLoadMoreObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(offset -> loadMoreData(offset));


    }

    /**
     * Returns null when ads are off, or else a list of ads that have already started loading, each
     * as wide as the screen and 110 dp tall.
     */
    private List<NativeExpressAdView> addNativeExpressAds(int listSize) {
        List<NativeExpressAdView> adViews = null;

        if(shouldShowAds()) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = getContext().getResources().getDisplayMetrics().density;
            // Pixels divided by density give the width in dp, so 1080 pixels at density 3.0 gives
            // a 360 dp wide ad.
            int adWidth = (int) (displayMetrics.widthPixels / density);


            adViews = new ArrayList<>();

            // Integer division drops the remainder, so 9 items with an interval of 10 get no ad.
            int numberOfAds = listSize / NATIVE_AD_INTERVAL ;

            for (int i = 0; i < numberOfAds; i++) {
                NativeExpressAdView adView = new NativeExpressAdView(getContext());
                adView.setAdUnitId(getString(R.string.native_ad));

                //width is the screen width in dp

                AdSize adSize = new AdSize(adWidth, 110);
                adView.setAdSize(adSize);

                // Each request marks the device id held in resources as a test device.
                AdRequest request = new AdRequest.Builder().addTestDevice(getString(R.string.AdDeviceID)).build();

                adView.loadAd(request);

                adViews.add(adView);

            }
        }
        return adViews;

    }


    /**
     * Appends the page at the given offset while mData is under MAX_DATA_LIMIT, showing the
     * load-more bar meanwhile; doFinally hides that bar on success, on error and on disposal.
     */
    final void loadMoreData(int offset) {
        if(mData.size() < MAX_DATA_LIMIT) {
            mProgressBarLoadMore.setVisibility(View.VISIBLE);

            mSubscriptions.add(mViewModel.getData(offset)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doFinally(() -> mProgressBarLoadMore.setVisibility(View.GONE))
                    .subscribe(data -> {

                                // Ads for a new page are counted from that page's size alone, so
                                // 15 new items with an interval of 10 add a single ad.
                                mAdapter.addData(data, addNativeExpressAds(data.size()));
                            },
                            throwable -> onError(throwable)));
        }
    }

    private void updateUI() {

        // The no-data text is optional in the layout, and its message comes from getNoDataText.
        if(mTxtNoData != null) {
            if (mData != null && !mData.isEmpty()) {
                mTxtNoData.setVisibility(View.GONE);
            } else {
                mTxtNoData.setVisibility(View.VISIBLE);
                mTxtNoData.setText(getNoDataText());
            }
        }
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Driven by the view model's loading flag, and it does nothing if the layout has no
     * progressBar.
     */
    final void setLoading(boolean isLoading) {
        if(mProgressBar != null) {
            if (isLoading) {
                mProgressBar.show();
            } else {
                mProgressBar.hide();
            }
        }
    }
}
