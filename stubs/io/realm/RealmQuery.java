package io.realm;

/**
 * Stand-in for Realm's query on one class; only findAll is offered.
 */
public class RealmQuery<E> {

    private final Class<E> mClazz;

    RealmQuery(Class<E> clazz) {
        mClazz = clazz;
    }

    /**
     * @return A snapshot of the stored objects of the class, in insertion order.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(Realm.findAll(mClazz));
    }
}
