package io.realm;

/**
 * Stand-in for Realm's base class of stored objects; it adds nothing here.
 */
public abstract class RealmObject implements RealmModel {
}
