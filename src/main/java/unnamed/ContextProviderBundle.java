/*
 * Provider that builds a new EventLoggerImpl on each get from the app-wide scope and an encoder
 * taken from the second dependency.
 */
package unnamed;

public final class ContextProviderBundle implements Provider {
  private final Dependency firstProvider;
  private final Dependency secondProvider;

  public ContextProviderBundle(Dependency firstProvider, Dependency secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public final Object get() {
    AppScope scopeInstance = AppScopes.scope;
    // The scope is read from a static field and checked before the encoder is fetched.
    Validators.checkNotNull(scopeInstance);
    EventEncoder encoder = (EventEncoder) secondProvider.get();
    return new EventLoggerImpl(scopeInstance, encoder);
  }
}
