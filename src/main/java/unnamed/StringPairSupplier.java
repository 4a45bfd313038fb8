/*
 * Each get call builds a StringPair from the current values of two dependencies, reading the first
 * before the second.
 */
package unnamed;

public final class StringPairSupplier implements Provider {
    private final Dependency firstProvider;
    private final Dependency secondProvider;

    public StringPairSupplier(final Dependency firstProvider, final Dependency secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public final Object get() {
        // Both values are cast to String, so a dependency that yields another type throws
        // ClassCastException.
        final String s1 = (String)this.firstProvider.get();
        final String s2 = (String)this.secondProvider.get();
        return StringPair.of(s1, s2);
    }
}
