/*
 * Stand-in for Realm's io.realm.Sort, the order given to RealmQuery.sort. Realm's native library (librealm-jni)
 * can't be loaded on a JVM, so the queries run on the in-memory stand-in.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
