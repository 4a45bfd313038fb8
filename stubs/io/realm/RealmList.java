/*
 * Stand-in for Realm's io.realm.RealmList, the list type of the models' to-many fields. Realm's native library
 * (librealm-jni) can't be loaded on a JVM, so it is a plain ArrayList; a list held by a stored object is managed by
 * the in-memory Store, and an unmanaged object added to it is copied into the store at once (the list holds the
 * managed copy), as Realm does. where() queries the list's current items.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    @Override
    public boolean add(E object) {
        return super.add(isManaged() ? Store.adopt(object) : object);
    }

    public boolean isManaged() {
        return Store.isManaged(this);
    }

    /* Deletes the list's objects from the store, which also takes them out of this list. */
    public boolean deleteAllFromRealm() {
        if (!isManaged()) throw new UnsupportedOperationException("This method is only available in managed mode.");
        Store.checkWrite();
        boolean any = !isEmpty();
        Store.delete(new ArrayList<>(this));
        clear();
        return any;
    }
}
