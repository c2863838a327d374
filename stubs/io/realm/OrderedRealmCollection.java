package io.realm;

import java.util.List;

/**
 * Stand-in for Realm's ordered collection: a list that is always valid here.
 */
public interface OrderedRealmCollection<E> extends List<E> {

    /**
     * @return false once the collection's Realm is closed; the in-memory store never closes.
     */
    boolean isValid();
}
