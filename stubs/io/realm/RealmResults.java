/*
 * Stand-in for Realm's io.realm.RealmResults. Realm's native library (librealm-jni) can't be loaded on a JVM, so
 * this read-only list over the in-memory Store re-runs its query whenever the stored data may have changed, which
 * keeps it live like Realm's results. Its iterator walks a snapshot, so objects may be deleted while iterating.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private int version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (rows == null || version != Store.version() || Store.writing()) {
            version = Store.version();
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }
}
