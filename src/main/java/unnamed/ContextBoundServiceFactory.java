/*
 * Creates a new ContextBoundService on every get(), from the provider's context and the
 * ServiceRegistry singleton's service.
 */
package unnamed;

public final class ContextBoundServiceFactory implements InstanceProvider {
    private final Dependency contextProvider;

    public ContextBoundServiceFactory(Dependency provider) {
        contextProvider = provider;
    }

    @Override
    public final Object get() {
        // The provider must be a ContextDependency, or this cast fails.
        return new ContextBoundService(((ContextDependency) contextProvider).getContext(), ServiceRegistry.getInstance().getService());
    }
}
