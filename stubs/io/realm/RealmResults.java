package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Realm's query results: a snapshot list of the stored objects. Change listeners
 * are kept but never fired.
 */
public class RealmResults<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> mListeners =
            new ArrayList<>();

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        mListeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        mListeners.remove(listener);
    }
}
