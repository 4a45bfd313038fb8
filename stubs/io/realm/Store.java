/*
 * Stand-in for Realm's storage engine. Realm's native library (librealm-jni) can't be loaded on a JVM, so this
 * in-memory store takes its place for the life of the process: one table of managed objects per model class. The
 * managed objects are the instances that queries hand out, so later writes through them are seen by every reader.
 * Writes run inside a transaction holding the one write lock; beginning one takes a snapshot of every managed
 * object and list, and cancelling puts the snapshot back, so a transaction that throws leaves the store unchanged.
 * On commit, unmanaged objects that were set on managed ones (setters, RealmList.add) are copied in by primary key,
 * as Realm does when they are set. Fields are read and written by reflection; static and transient fields are not
 * stored.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    private static final Object NULL_KEY = new Object();
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    /* Primary key -> managed object, per class; built when first needed and dropped when keys may have moved. */
    private static final Map<Class<?>, Map<Object, Object>> keys = new HashMap<>();
    /* The managed objects and managed RealmLists, by identity (models may override equals). */
    private static Set<Object> managed = identitySet(null);
    private static Set<Object> deleted = identitySet(null);
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static Snapshot snapshot;
    private static volatile int version;
    private static final Map<Class<?>, List<Field>> fields = new ConcurrentHashMap<>();

    private Store() {
    }

    /* Changes whenever the stored data may have changed; RealmResults re-run their query when it does. */
    static int version() {
        return version;
    }

    static boolean writing() {
        return writeLock.isLocked();
    }

    static void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static synchronized boolean isManaged(Object object) {
        return managed.contains(object);
    }

    static synchronized boolean isDeleted(Object object) {
        return deleted.contains(object);
    }

    static synchronized List<Object> rows(Class<?> type) {
        return new ArrayList<>(table(type));
    }

    static void begin() {
        writeLock.lock();
        synchronized (Store.class) {
            snapshot = new Snapshot();
        }
    }

    static void commit() {
        try {
            synchronized (Store.class) {
                adoptLinks();
                snapshot = null;
                keys.clear();
                version++;
            }
        } finally {
            writeLock.unlock();
        }
    }

    static void rollback() {
        try {
            synchronized (Store.class) {
                snapshot.restore();
                snapshot = null;
                keys.clear();
                version++;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /* copyToRealm (update false) and copyToRealmOrUpdate (update true): a deep copy of object and what it links. */
    static synchronized <E> E copyIn(E object, boolean update) {
        checkWrite();
        if (update && primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        @SuppressWarnings("unchecked")
        E copy = (E) store(object, update, new IdentityHashMap<>());
        return copy;
    }

    /* An object added to a managed RealmList: an unmanaged RealmObject is stored now, by its primary key if it has one. */
    static synchronized <E> E adopt(E object) {
        if (!(object instanceof RealmObject) || managed.contains(object)) return object;
        checkWrite();
        @SuppressWarnings("unchecked")
        E copy = (E) store(object, primaryKey(object.getClass()) != null, new IdentityHashMap<>());
        return copy;
    }

    /* copyFromRealm: a detached deep copy of a managed object. */
    static synchronized <E> E copyOut(E object, Map<Object, Object> seen) {
        if (!managed.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        @SuppressWarnings("unchecked")
        E copy = (E) detach(object, seen);
        return copy;
    }

    static synchronized void delete(Collection<?> objects) {
        checkWrite();
        Set<Object> gone = identitySet(null);
        for (Object object : objects) {
            if (managed.remove(object)) {
                gone.add(object);
                deleted.add(object);
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmList) managed.remove(value);
                }
            }
        }
        if (gone.isEmpty()) return;
        for (List<Object> rows : tables.values()) rows.removeIf(gone::contains);
        // Links to a deleted object become null and it leaves every list, as in Realm.
        for (List<Object> rows : tables.values()) {
            for (Object row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value != null && gone.contains(value)) set(field, row, null);
                    else if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::contains);
                }
            }
        }
        keys.clear();
        version++;
    }

    static Object read(Object object, String name) {
        return get(field(object.getClass(), name), object);
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
    }

    private static List<Field> fields(Class<?> type) {
        return fields.computeIfAbsent(type, t -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    out.add(field);
                }
            }
            return out;
        });
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static List<Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static Map<Object, Object> keyIndex(Class<?> type, Field primaryKey) {
        return keys.computeIfAbsent(type, t -> {
            Map<Object, Object> index = new HashMap<>();
            for (Object row : table(t)) index.put(keyOf(get(primaryKey, row)), row);
            return index;
        });
    }

    private static Object keyOf(Object key) {
        return key == null ? NULL_KEY : key;
    }

    private static Object store(Object object, boolean update, Map<Object, Object> seen) {
        if (managed.contains(object)) return object;
        Object done = seen.get(object);
        if (done != null) return done;
        if (deleted.contains(object)) {
            throw new IllegalArgumentException("Only valid objects can be copied into Realm; this one was deleted.");
        }
        Class<?> type = object.getClass();
        Field primaryKey = primaryKey(type);
        Object target = null;
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            target = keyIndex(type, primaryKey).get(keyOf(key));
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " (" + type.getSimpleName() + ")");
            }
        }
        boolean fresh = target == null;
        if (fresh) target = newInstance(type);
        seen.put(object, target);
        for (Field field : fields(type)) {
            Object value = get(field, object);
            // a stored object's list is never null, as in Realm
            if (value == null && field.getType() == RealmList.class) value = new RealmList<>();
            Object old = fresh ? null : get(field, target);
            if (old instanceof RealmList && value instanceof RealmList && managed.contains(old)) {
                // an update keeps the managed list instance and replaces its contents
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) items.add(copy(item, true, update, seen));
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) old;
                list.clear();
                list.addAll(items);
            } else {
                set(field, target, copy(value, true, update, seen));
            }
        }
        if (fresh) {
            table(type).add(target);
            managed.add(target);
            if (primaryKey != null) keyIndex(type, primaryKey).put(keyOf(get(primaryKey, target)), target);
        }
        version++;
        return target;
    }

    private static Object detach(Object object, Map<Object, Object> seen) {
        Object done = seen.get(object);
        if (done != null) return done;
        Object target = newInstance(object.getClass());
        seen.put(object, target);
        for (Field field : fields(object.getClass())) {
            set(field, target, copy(get(field, object), false, false, seen));
        }
        return target;
    }

    private static Object copy(Object value, boolean toStore, boolean update, Map<Object, Object> seen) {
        if (value instanceof RealmObject) return toStore ? store(value, update, seen) : detach(value, seen);
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) list.add(copy(item, toStore, update, seen));
            if (toStore) managed.add(list);
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        return value;
    }

    /* Objects and lists set on managed objects during the transaction become managed, as Realm's setters do. */
    private static void adoptLinks() {
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (List<Object> rows : new ArrayList<>(tables.values())) {
            for (Object row : new ArrayList<>(rows)) {
                if (!managed.contains(row)) continue;
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value instanceof RealmObject && !managed.contains(value) && !deleted.contains(value)) {
                        set(field, row, store(value, primaryKey(value.getClass()) != null, seen));
                    } else if (value instanceof RealmList) {
                        @SuppressWarnings("unchecked")
                        RealmList<Object> list = (RealmList<Object>) value;
                        managed.add(list);
                        list.removeIf(deleted::contains);
                        for (int i = 0; i < list.size(); i++) {
                            Object item = list.get(i);
                            if (item instanceof RealmObject && !managed.contains(item)) {
                                list.set(i, store(item, primaryKey(item.getClass()) != null, seen));
                            }
                        }
                    }
                }
            }
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<Object> identitySet(Collection<Object> from) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<>());
        if (from != null) set.addAll(from);
        return set;
    }

    /* The state at the start of a write transaction: tables, every managed object's fields, every list's items. */
    private static final class Snapshot {
        final Map<Class<?>, List<Object>> rows = new HashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<Object, List<Object>> lists = new IdentityHashMap<>();
        final Set<Object> managedThen = identitySet(managed);
        final Set<Object> deletedThen = identitySet(deleted);

        Snapshot() {
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                rows.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) {
                    List<Field> rowFields = fields(row.getClass());
                    Object[] copy = new Object[rowFields.size()];
                    for (int i = 0; i < copy.length; i++) copy[i] = get(rowFields.get(i), row);
                    values.put(row, copy);
                }
            }
            for (Object object : managed) {
                if (object instanceof RealmList) lists.put(object, new ArrayList<>((RealmList<?>) object));
            }
        }

        void restore() {
            tables.clear();
            for (Map.Entry<Class<?>, List<Object>> table : rows.entrySet()) {
                tables.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            for (Map.Entry<Object, Object[]> row : values.entrySet()) {
                List<Field> rowFields = fields(row.getKey().getClass());
                for (int i = 0; i < rowFields.size(); i++) set(rowFields.get(i), row.getKey(), row.getValue()[i]);
            }
            for (Map.Entry<Object, List<Object>> list : lists.entrySet()) {
                @SuppressWarnings("unchecked")
                RealmList<Object> items = (RealmList<Object>) list.getKey();
                items.clear();
                items.addAll(list.getValue());
            }
            managed = managedThen;
            deleted = deletedThen;
        }
    }
}
