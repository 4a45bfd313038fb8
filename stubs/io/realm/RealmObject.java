/*
 * Stand-in for Realm's io.realm.RealmObject, the base class of the stored models. Realm's native library
 * (librealm-jni) can't be loaded on a JVM, so the models are plain classes and the in-memory Store keeps track of
 * which instances are managed (stored). A managed object is valid while it is stored and its thread has an open
 * Realm instance; an unmanaged one is always valid, a deleted one never.
 */
package io.realm;

public abstract class RealmObject {

    public final boolean isValid() {
        if (Store.isManaged(this)) return Realm.current() != null;
        return !Store.isDeleted(this);
    }

    public final void deleteFromRealm() {
        if (Store.isDeleted(this)) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        if (!Store.isManaged(this)) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        Store.delete(java.util.Collections.singletonList(this));
    }

    /* The Realm instance of this thread for a managed object, null for an unmanaged one. */
    public Realm getRealm() {
        if (!Store.isManaged(this)) {
            if (Store.isDeleted(this)) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
            return null;
        }
        Realm realm = Realm.current();
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return realm;
    }
}
