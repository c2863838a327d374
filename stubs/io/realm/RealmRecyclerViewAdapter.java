package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for Realm's RecyclerView adapter base: it keeps the data; the lists here are
 * unmanaged, so there are no automatic updates.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final OrderedRealmCollection<T> mAdapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        // autoUpdate is ignored; Realm's adapter refreshes itself on changes when it is true.
        mAdapterData = data;
    }

    @Override
    public int getItemCount() {
        return mAdapterData == null ? 0 : mAdapterData.size();
    }
}
