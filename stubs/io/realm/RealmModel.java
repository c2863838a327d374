package io.realm;

/**
 * Stand-in for Realm's model marker: any class whose objects the in-memory Realm stores.
 */
public interface RealmModel {
}
