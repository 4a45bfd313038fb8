/*
 * Stand-in for Realm's io.realm.RealmQuery. Realm's native library (librealm-jni) can't be loaded on a JVM, so the
 * query runs over the in-memory Store: the rows of one model class, or the current items of a RealmList.
 * Conditions are joined by AND, and or() starts a new AND group (AND binds tighter, as in Realm). A field name may
 * follow links with dots ("pair.exchange.exchangeName"); through a list, any item may match. Conditions filter
 * first, then sort and distinct apply in the order they were called. Numbers compare by value whatever their type.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Filters the in-memory store's rows of one class, or a list's items, by predicates kept in
 * groups: each condition joins the last group, or() opens a new one, and a row matches when every
 * predicate of some group passes. run() filters a fresh copy of the source and then applies the
 * sort and distinct steps in ordering in the order they were called. findAll gives RealmResults a
 * copy of the groups and steps, so conditions added here later do not change those results.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<E> list;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> ordering = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        this.list = null;
        groups.add(new ArrayList<>());
    }

    RealmQuery(List<E> list) {
        this.clazz = null;
        this.list = list;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.SENSITIVE) return equalTo(fieldName, value);
        return where(fieldName, v -> v == null ? value == null : value != null && ((String) v).equalsIgnoreCase(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        Predicate<Object> equal = any(fieldName, v -> Objects.equals(v, value));
        groups.get(groups.size() - 1).add(equal.negate());
        return this;
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        Set<String> set = new HashSet<>(java.util.Arrays.asList(values));
        return where(fieldName, set::contains);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return where(fieldName, v -> v instanceof Number && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return where(fieldName, v -> v instanceof Number && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v instanceof Number && compare(v, value) < 0);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return where(fieldName, v -> v instanceof String && ((String) v).startsWith(value));
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> order = (a, b) -> compareNullsFirst(Store.read(a, fieldName), Store.read(b, fieldName));
        Comparator<E> directed = sortOrder == Sort.DESCENDING ? order.reversed() : order;
        ordering.add(rows -> {
            List<E> sorted = new ArrayList<>(rows);
            sorted.sort(directed);
            return sorted;
        });
        return this;
    }

    /* Keeps the first object for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        ordering.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<E> out = new ArrayList<>();
            for (E row : rows) {
                if (seen.add(Store.read(row, fieldName))) out.add(row);
            }
            return out;
        });
        return this;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = clazz != null ? new RealmQuery<>(clazz) : new RealmQuery<>(list);
        copy.groups.clear();
        for (List<Predicate<Object>> group : groups) copy.groups.add(new ArrayList<>(group));
        copy.ordering.addAll(ordering);
        return new RealmResults<>(copy);
    }

    public long count() {
        return run().size();
    }

    /* A long for whole-number fields, a double once any value is a float or double. */
    public Number sum(String fieldName) {
        long whole = 0;
        double real = 0;
        boolean fraction = false;
        for (E row : run()) {
            Object value = Store.read(row, fieldName);
            if (!(value instanceof Number)) continue;
            fraction |= value instanceof Double || value instanceof Float;
            whole += ((Number) value).longValue();
            real += ((Number) value).doubleValue();
        }
        return fraction ? (Number) real : (Number) whole;
    }

    /* The mean of the non-null values, 0 when there are none. */
    public double average(String fieldName) {
        double total = 0;
        int n = 0;
        for (E row : run()) {
            Object value = Store.read(row, fieldName);
            if (!(value instanceof Number)) continue;
            total += ((Number) value).doubleValue();
            n++;
        }
        return n == 0 ? 0 : total / n;
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<E> source = clazz != null ? (List<E>) Store.rows(clazz) : new ArrayList<>(list);
        for (E row : source) {
            if (matches(row)) rows.add(row);
        }
        for (UnaryOperator<List<E>> step : ordering) rows = step.apply(rows);
        return rows;
    }

    private boolean matches(Object row) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /**
     * Field names are only looked up when the query runs, where Store.read throws for an unknown
     * one, and a comparison on a field of another type just fails. Realm instead throws
     * IllegalArgumentException as soon as the condition is added.
     */
    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(any(fieldName, test));
        return this;
    }

    /* True when a value the path reaches from the row passes the test. */
    private static Predicate<Object> any(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        return row -> reaches(row, path, 0, test);
    }

    private static boolean reaches(Object object, String[] path, int at, Predicate<Object> test) {
        Object value = Store.read(object, path[at]);
        if (at == path.length - 1) return test.test(value);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null && reaches(item, path, at + 1, test)) return true;
            }
            return false;
        }
        return value != null && reaches(value, path, at + 1, test);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isWhole(a) && isWhole(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return compare(a, b);
    }

    private static boolean isWhole(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
