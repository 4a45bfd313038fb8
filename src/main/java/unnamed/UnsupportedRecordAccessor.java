package unnamed;

/** Implementation of {@link RecordAccessor} whose methods all throw. */
final class UnsupportedRecordAccessor implements RecordAccessor {
    @Override
    public final StoredRecord getRecord() {
        // throw null raises a NullPointerException, so every method fails with that exception.
        throw null;
    }

    @Override
    public final boolean isPresent() {
        throw null;
    }

    @Override
    public final int getCount() {
        throw null;
    }
}
