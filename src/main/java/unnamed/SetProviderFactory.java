/*
 * On each get call, wraps the value from the provider, cast to SetSource, in a new SetBundle.
 */
package unnamed;

public final class SetProviderFactory implements ValueSource
{
    private final Dependency provider;
    
    public SetProviderFactory(final Dependency provider) {
        this.provider = provider;
    }
    
    @Override
    public final Object get() {
        return new SetBundle(((SetSource)this.provider).get());
    }
}
