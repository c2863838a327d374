package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Realm, whose native core does not load on a desktop JVM: one in-memory store per
 * process, holding the objects of each class in insertion order.
 */
public class Realm {

    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();

    private static final Realm DEFAULT_INSTANCE = new Realm();

    private Realm() {
    }

    /**
     * Starts an empty store, as a new process's memory is empty.
     */
    public static void init(Context context) {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the transaction at once; the store has no rollback.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Stores each object, replacing the stored one of its class with an equal @PrimaryKey value.
     */
    public <E extends RealmModel> void copyToRealmOrUpdate(Iterable<E> objects) {
        // No open transaction is needed here; Realm throws IllegalStateException outside one.
        synchronized (STORE) {
            for (E object : objects) {
                List<Object> stored = STORE.get(object.getClass());
                if (stored == null) {
                    stored = new ArrayList<>();
                    STORE.put(object.getClass(), stored);
                }
                // Without a @PrimaryKey the object is appended; Realm throws
                // IllegalArgumentException instead.
                Field key = primaryKey(object.getClass());
                int index = -1;
                for (int i = 0; key != null && i < stored.size() && index < 0; i++) {
                    if (Objects.equals(valueOf(key, stored.get(i)), valueOf(key, object))) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    stored.set(index, object);
                } else {
                    stored.add(object);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> findAll(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> stored = STORE.get(clazz);
            return stored == null ? new ArrayList<E>() : new ArrayList<>((List<E>) stored);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
