/*
 * Builds a CombinedModule from two dependencies. Each get call asks both dependencies for a value,
 * casts them to PrimaryModule and SecondaryModule and returns a new object, so nothing is cached.
 */
package unnamed;

public final class PairProvider implements Provider {
    private final Dependency firstProvider;
    private final Dependency secondProvider;

    public PairProvider(Dependency firstProvider, Dependency secondProvider) {
        super();
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public final Object get() {
        PrimaryModule first = (PrimaryModule)this.firstProvider.provide();
        SecondaryModule second = (SecondaryModule)this.secondProvider.provide();
        return new CombinedModule(first, second);
    }
}
