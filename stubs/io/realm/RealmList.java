package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's list: an unmanaged ArrayList (Gson fills it through the no-arg
 * constructor). Change listeners are kept but never fired, since nothing manages the list.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    private final List<OrderedRealmCollectionChangeListener<RealmList<E>>> mListeners =
            new ArrayList<>();

    public RealmList() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        mListeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        mListeners.remove(listener);
    }
}
