package evnora.trackmycar.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import evnora.trackmycar.R;
import evnora.trackmycar.viewholders.BaseViewHolder;
import evnora.trackmycar.viewholders.NativeExpressAdViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Interleaves Realm items with native ad rows when ad views are given: every NATIVE_AD_INTERVAL-th
 * position except 0 holds an ad, as long as there are ad views for it.
 */
public class RecyclerViewAdapter<T extends RealmObject, VH extends BaseViewHolder<T>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;

    /**
     * Static, so it is shared by every instance and is only set on attach. Position mapping
     * divides by it, so it must be non-zero before any bind.
     */
    private static int NATIVE_AD_INTERVAL;

    /**
     * A BehaviorSubject replays the last requested count to subscribers that join later.
     */
    private BehaviorSubject<Integer> mLoadMoreSubject = BehaviorSubject.create();

    private RecyclerView mRecyclerView;

    private List<NativeExpressAdView> mAdViews;
    private RealmList<T> mDataSet;

    private Class<VH> mClazz;

    private int mLayoutResourceID;

    private OnItemClickedListener<T> mOnItemClickedListener;

    /**
     * Set when a load request is emitted and cleared only in addData, so one request is in flight
     * at a time.
     */
    private boolean mLoading;

    public RecyclerViewAdapter(RealmList<T> dataSet, List<NativeExpressAdView> adViews,
                               Class<VH> clazz, int layoutResourceID,
                               OnItemClickedListener<T> itemClickedListener) {
        mDataSet = dataSet;
        mAdViews = adViews;
        mClazz = clazz;
        mLayoutResourceID = layoutResourceID;
        mOnItemClickedListener = itemClickedListener;
    }

    public Observable<Integer> getLoadMoreObservable() {
        return mLoadMoreSubject.hide();
    }

    @Override
    public int getItemViewType(int position) {
        // With an interval of 5, positions 5, 10 and 15 are ads and position 0 never is. With 2
        // ad views, position 15 holds an item.
        return mAdViews != null && position != 0 && position % NATIVE_AD_INTERVAL == 0
                && position / NATIVE_AD_INTERVAL <= mAdViews.size()
                ? AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(mLayoutResourceID, parent, false);

                try {
                    // VH needs a public constructor taking a single View; otherwise the failure is
                    // printed and null is returned.
                    Constructor<VH> constructor = mClazz.getConstructor(View.class);
                    return constructor.newInstance(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            case AD_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native_ad_express, parent, false);
                return new NativeExpressAdViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;

        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            NATIVE_AD_INTERVAL = mRecyclerView.getContext()
                    .getResources().getInteger(R.integer.native_ad_interval);

            final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int totalItemCount = layoutManager.getItemCount();
                    // The +1 turns the index into a count. With 20 rows and index 19 visible, 20
                    // <= 20 triggers a load.
                    int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition() + 1;

                    // Request more data once the end of the list becomes visible
                    if (!mLoading && totalItemCount <= lastVisibleItemPos) {
                        mLoading = true;
                        // Emits the item count, ad rows left out, as the offset of the next page.
                        mLoadMoreSubject.onNext(mDataSet.size());
                    }
                }
            });
        }
    }

    public void addData(RealmList<T> data, List<NativeExpressAdView> adViews) {
        mDataSet.addAll(data);

        if (mAdViews != null && adViews != null) {
            mAdViews.addAll(adViews);
        }

        // New ad views can turn item rows before the old end into ad slots (with 50 items and 10
        // ads, position 55 holds item 45 until an 11th ad arrives), so every row is rebound.
        notifyDataSetChanged();

        // Cleared after notifying, so the next scroll to the end can request another page.
        mLoading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        int viewType = getItemViewType(position);
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE: {
                BaseViewHolder<T> viewHolder = (BaseViewHolder<T>) holder;
                viewHolder.getMainView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickedListener != null) {
                            // Reads the position at click time, so rows shifted by later inserts
                            // report their current index.
                            int childPos = mRecyclerView.getChildAdapterPosition(view);
                            T item = mDataSet.get(getItemIndex(childPos));
                            mOnItemClickedListener.onItemClicked(item, view);
                        }
                    }
                });

                viewHolder.onBind(mDataSet.get(getItemIndex(position)));
                break;
            }
            case AD_VIEW_TYPE: {
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;

                // Ads are counted from the first interval: position 5 maps to ad 0 and position 10
                // to ad 1.
                int adPos = position / NATIVE_AD_INTERVAL - 1;
                NativeExpressAdView nativeExpressAdView = mAdViews.get(adPos);
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

                adCardView.removeAllViews();

                // A view can have only one parent. A recycled card may still hold this ad, and
                // addView throws IllegalStateException while it does.
                if (nativeExpressAdView.getParent() != null) {
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
                }

                adCardView.addView(nativeExpressAdView);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount;
        if (mAdViews == null) {
            itemCount = mDataSet.size();
        } else {
            itemCount = mDataSet.size() + mAdViews.size();
            // Drops a last position that would be an ad slot. With an interval of 5, 5 items plus
            // 1 ad give 6 rows, reduced to 5.
            if (getItemViewType(itemCount - 1) == AD_VIEW_TYPE) {
                itemCount--;
            }
        }
        return itemCount;
    }

    /**
     * The item shown at a row: the ad rows before it are skipped. With an interval of 5, position 7
     * has one ad before it (at 5), so it shows item 6; without ads, row and item are the same.
     */
    private int getItemIndex(int position) {
        return mAdViews == null ? position
                : position - Math.min(position / NATIVE_AD_INTERVAL, mAdViews.size());
    }

    public interface OnItemClickedListener<T extends RealmObject> {
        void onItemClicked(T item, View view);
    }

}
