/*
 * Stand-in for Realm's io.realm.Realm. Realm's native library (librealm-jni) can't be loaded on a JVM, so this
 * instance works on the in-memory Store. As in Realm, getDefaultInstance hands out one instance per thread with a
 * reference count: each call adds one, each close takes one, and the instance is closed when the count reaches 0.
 * Writes go through a transaction; one that throws is cancelled, which puts back the data it began with.
 * executeTransactionAsync runs the transaction later on the calling thread's looper (at once on a thread without
 * one) and calls onSuccess there after the commit, unless this instance was closed by then.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final ThreadLocal<Realm> instances = new ThreadLocal<>();
    private static Context applicationContext;

    private int references = 1;
    private boolean inTransaction;

    private Realm() {
    }

    /* As in Realm: the app calls init once at start, with its Context, before it opens an instance. */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /* The Context given to init, or null before init. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static Realm getDefaultInstance() {
        Realm realm = instances.get();
        if (realm == null || realm.isClosed()) {
            realm = new Realm();
            instances.set(realm);
        } else {
            realm.references++;
        }
        return realm;
    }

    /* The open instance of this thread, without counting a reference, or null. */
    static Realm current() {
        Realm realm = instances.get();
        return realm == null || realm.isClosed() ? null : realm;
    }

    public boolean isClosed() {
        return references == 0;
    }

    @Override
    public void close() {
        if (references == 0) return;
        if (--references == 0) {
            if (inTransaction) cancelTransaction();
            if (instances.get() == this) instances.remove();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        Store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        inTransaction = false;
        Store.commit();
    }

    public void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("No transaction to cancel.");
        inTransaction = false;
        Store.rollback();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        if (inTransaction) commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        Runnable run = () -> {
            Realm realm = getDefaultInstance();
            try {
                realm.executeTransaction(transaction);
            } finally {
                realm.close();
            }
            if (onSuccess != null && !isClosed()) onSuccess.onSuccess();
        };
        Looper looper = Looper.myLooper();
        if (looper == null) run.run();
        else new Handler(looper).post(run);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        return Store.copyIn(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return Store.copyIn(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(Store.copyIn(object, true));
        return copies;
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    /* A detached copy: later changes to it are not stored, and it stays readable after close. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return Store.copyOut(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(Store.copyOut(object, seen));
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        Collection<Object> rows = Store.rows(clazz);
        Store.delete(rows);
    }

    private void checkOpen() {
        if (isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
