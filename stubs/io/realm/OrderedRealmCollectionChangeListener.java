package io.realm;

/**
 * Stand-in for Realm's listener on an ordered collection's changes.
 */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
