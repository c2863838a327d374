/*
 * Shows a Realm list in a RecyclerView, with one row per list element and row position equal to
 * list index. Holders are built by reflection from the given holder class, which needs a public
 * constructor taking a single View. The base class's automatic updates are turned off. Instead,
 * one change listener, created in the constructor, is registered on the list when the adapter is
 * attached and removed when it is detached. That listener turns Realm change ranges into
 * fine-grained notify calls and then tells an optional data-set listener.
 */
package evnora.trackmycar.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evnora.trackmycar.viewholders.BaseViewHolder;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.lang.reflect.Constructor;

public class RecyclerViewRealmAdapter<T extends RealmObject, VH extends BaseViewHolder<T>>
        extends RealmRecyclerViewAdapter<T, VH> {

    private RecyclerView mRecyclerView;

    private RealmList<T> mDataSet;

    private Class<VH> mClazz;

    private int mLayoutResourceID;

    private OnItemClickedListener<T> mOnItemClickedListener;

    private OnDataSetChangeListener mDataSetChangeListener;

    /**
     * Built once and kept final, so removeListener unregisters the same instance that addListener
     * registered.
     */
    private final OrderedRealmCollectionChangeListener mChangeListener;

    public RecyclerViewRealmAdapter(RealmList<T> dataSet, Class<VH> clazz,
                               int layoutResourceID, OnItemClickedListener<T> itemClickedListener) {
        // false turns off the base class's automatic updates, so only this class's listener
        // notifies the rows.
        super(dataSet, false);

        mDataSet = dataSet;
        mClazz = clazz;
        mLayoutResourceID = layoutResourceID;
        mOnItemClickedListener = itemClickedListener;

        mChangeListener = createListener();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The listener is only added while the list exists and is still valid, so a deleted or
        // closed list gets no registration.
        if (isDataValid()) {
            addListener(mDataSet);
        }

        // The click handler reads this to find a clicked row's position.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (isDataValid()) {
            removeListener(mDataSet);
        }
    }

    private void addListener(@NonNull OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            RealmResults<T> results = (RealmResults<T>) data;
            results.addChangeListener(mChangeListener);
        } else if (data instanceof RealmList) {
            RealmList<T> list = (RealmList<T>) data;
            list.addChangeListener(mChangeListener);
        } else {
            // Only RealmResults and RealmList can take the listener; any other ordered collection
            // throws.
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private void removeListener(@NonNull OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            RealmResults<T> results = (RealmResults<T>) data;
            results.removeChangeListener(mChangeListener);
        } else if (data instanceof RealmList) {
            RealmList<T> list = (RealmList<T>) data;
            list.removeChangeListener(mChangeListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResourceID, parent, false);
        try {
            // getConstructor finds only public constructors. If VH has no public (View)
            // constructor, or it throws, the stack trace is printed and null is returned, which
            // onBindViewHolder then skips.
            Constructor<VH> constructor = mClazz.getConstructor(View.class);
            return constructor.newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder == null) return ;

        // Each bind sets a new listener, replacing the one left on a reused view.
        holder.getMainView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickedListener != null) {
                    // The position is looked up at click time rather than captured at bind,
                    // because later inserts or removals shift the row.
                    int childPos = mRecyclerView.getChildAdapterPosition(view);
                    T item = mDataSet.get(childPos);
                    mOnItemClickedListener.onItemClicked(item, view);
                }
            }
        });

        holder.onBind(mDataSet.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private OrderedRealmCollectionChangeListener createListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
                // With no change set there are no ranges to apply, so every row is refreshed.
                if (changeSet == null) {
                    notifyDataSetChanged();
                    return;
                }

                // For deletions, the adapter has to be notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Deletion ranges use old indices in ascending order. Take ranges (2, length 1)
                // and (5, length 2): removing 5–6 first leaves index 2 in place. Removing 2 first
                // would move those rows to 4–5, and the second call would hit the wrong rows.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    notifyItemRangeRemoved(range.startIndex, range.length);
                }

                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                // Insertions come after all deletions, so their start indices refer to the updated
                // list.
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }

                OrderedCollectionChangeSet.Range[] modifications = changeSet.getChangeRanges();
                for (OrderedCollectionChangeSet.Range range : modifications) {
                    notifyItemRangeChanged(range.startIndex, range.length);
                }

                // Called only after every range has been reported, so the listener sees the
                // adapter already in step with the list.
                if (mDataSetChangeListener != null) {
                    mDataSetChangeListener.onDataSetChanged();
                }
            }
        };
    }

    private boolean isDataValid() {
        // isValid turns false once the Realm is closed or the list's owner is deleted.
        return mDataSet != null && mDataSet.isValid();
    }

    public void setDataSetChangeListener(OnDataSetChangeListener changeListener) {
        mDataSetChangeListener = changeListener;
    }

    public interface OnDataSetChangeListener {
        void onDataSetChanged();
    }

    public interface OnItemClickedListener<T extends RealmObject> {
        void onItemClicked(T item, View view);
    }

}
