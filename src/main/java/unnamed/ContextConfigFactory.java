/*
 * Builds a new ContextConfigured on each get call from the values of two Dependency objects, cast
 * to Context and ConfigSource. A dependency that yields another type makes get throw
 * ClassCastException.
 */
package unnamed;

import android.content.Context;

public final class ContextConfigFactory implements ValueSource
{
    private final Dependency contextProvider;
    private final Dependency configProvider;
    
    public ContextConfigFactory(final Dependency contextProvider, final Dependency configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }
    
    @Override
    public final ContextConfigured get() {
        return new ContextConfigured((Context)this.contextProvider.get(), (ConfigSource)this.configProvider.get());
    }
}
