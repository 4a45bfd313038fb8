/*
 * Provider whose provide() builds a new ProvidedService on every call.
 */
package unnamed;

public final class ModuleProviderFactory implements Provider {
    private final ProviderModule module;

    public ModuleProviderFactory(ProviderModule module) {
        this.module = module;
    }

    @Override
    public final Object provide() {
        return new ProvidedService();
    }
}
