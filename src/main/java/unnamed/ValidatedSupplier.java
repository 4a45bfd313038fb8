/*
 * Provider whose zzb fetches the source's value, casts it to ConfigValue and passes it through
 * Validators.checkNotNull before returning it.
 */
package unnamed;

public final class ValidatedSupplier implements Provider {
    private final ConfigFactory factory;
    private final Dependency source;

    public ValidatedSupplier(ConfigFactory factory, Dependency source) {
        this.factory = factory;
        this.source = source;
    }

    @Override
    public final ConfigResult zzb() {
        ConfigValue value = ((ConfigValue) this.source.zzb());
        Validators.checkNotNull(value);
        return value;
    }
}
