package unnamed;

import android.content.Context;

/**
 * Each get call builds a new ExchangeCore from the Context and AppConfig that the two dependencies
 * provide. If a dependency returns any other type, the cast throws.
 */
public final class ExchangeCoreFactory implements InstanceProvider {

    private final Dependency contextProvider;
    private final Dependency configProvider;

    public ExchangeCoreFactory(Dependency contextProvider, Dependency configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final ExchangeCore get() {
        return new ExchangeCore((Context) this.contextProvider.provide(),
        (AppConfig) this.configProvider.provide());
    }

}
