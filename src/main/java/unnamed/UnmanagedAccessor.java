/*
 * Singleton row accessor for objects no longer bound to a live row. isValid returns false, and
 * every other method, getter or setter, throws the IllegalStateException built by unmanagedError.
 * A stale object therefore fails on first use instead of reading or writing data.
 */
package unnamed;

import io.realm.RealmFieldType;
import io.realm.internal.OsList;
import io.realm.internal.OsMap;
import io.realm.internal.OsSet;
import io.realm.internal.Table;
import io.realm.internal.core.NativeRealmAny;

import java.util.Date;
import java.util.UUID;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

public enum UnmanagedAccessor implements RowAccessor {
    /**
     * Being an enum constant, this is the only instance, shared by every detached object.
     */
    INSTANCE;

    /**
     * Returns rather than throws, so each method can write throw unmanagedError(), which satisfies
     * the compiler for non-void methods without a dummy return.
     */
    private RuntimeException unmanagedError() {
        return new IllegalStateException("Object is no longer managed by Realm. Has it been deleted?");
    }

    @Override
    public String getString(long j) {
        throw unmanagedError();
    }

    @Override
    public OsMap getValueMap(long j, RealmFieldType fieldType) {
        throw unmanagedError();
    }

    @Override
    public RealmFieldType getColumnType(long j) {
        throw unmanagedError();
    }

    @Override
    public void setDouble(long j, double d) {
        throw unmanagedError();
    }

    @Override
    public long getObjectKey() {
        throw unmanagedError();
    }

    @Override
    public void setString(long j, String str) {
        throw unmanagedError();
    }

    @Override
    public void setFloat(long j, float f) {
        throw unmanagedError();
    }

    @Override
    public Table getTable() {
        throw unmanagedError();
    }

    @Override
    public UUID getUUID(long j) {
        throw unmanagedError();
    }

    @Override
    public void setLong(long j, long value) {
        throw unmanagedError();
    }

    @Override
    public boolean getBoolean(long j) {
        throw unmanagedError();
    }

    @Override
    public String[] getColumnNames() {
        throw unmanagedError();
    }

    @Override
    public OsSet getValueSet(long j, RealmFieldType fieldType) {
        throw unmanagedError();
    }

    @Override
    public NativeRealmAny getNativeRealmAny(long j) {
        throw unmanagedError();
    }

    @Override
    public boolean isValid() {
        // The only member that does not throw, so callers can test validity before touching any
        // other accessor.
        return false;
    }

    @Override
    public void setNull(long j) {
        // Writes fail the same way as reads, so a detached object cannot be changed either.
        throw unmanagedError();
    }

    @Override
    public byte[] getBinaryByteArray(long j) {
        throw unmanagedError();
    }

    @Override
    public double getDouble(long j) {
        throw unmanagedError();
    }

    @Override
    public float getFloat(long j) {
        throw unmanagedError();
    }

    @Override
    public OsList getValueList(long j, RealmFieldType fieldType) {
        throw unmanagedError();
    }

    @Override
    public Decimal128 getDecimal128(long j) {
        throw unmanagedError();
    }

    @Override
    public void setBoolean(long j, boolean z) {
        throw unmanagedError();
    }

    @Override
    public OsSet getModelSet(long j) {
        throw unmanagedError();
    }

    @Override
    public ObjectId getObjectId(long j) {
        throw unmanagedError();
    }

    @Override
    public boolean isNull(long j) {
        // Even null checks throw here, so isValid must be checked before isNull.
        throw unmanagedError();
    }

    @Override
    public long getLong(long j) {
        throw unmanagedError();
    }

    @Override
    public OsList getModelList(long j) {
        throw unmanagedError();
    }

    @Override
    public Date getDate(long j) {
        throw unmanagedError();
    }

    @Override
    public long getColumnKey(String str) {
        // Column lookup by name fails too; no schema is reachable once detached.
        throw unmanagedError();
    }

    @Override
    public OsMap getModelMap(long j) {
        throw unmanagedError();
    }

    @Override
    public boolean isNullLink(long j) {
        // Link null checks throw as well, like isNull.
        throw unmanagedError();
    }

    @Override
    public void checkIfAttached() {
        // Attachment checks fail unconditionally here, which gives callers the same message as any
        // other access.
        throw unmanagedError();
    }
}
