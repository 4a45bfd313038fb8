/*
 * Provider that assembles a new ServiceImpl on each get from its dependencies plus the static app
 * scope, in a fixed argument order.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class ServiceBundle implements Provider {

  private final Dependency firstProvider;
  private final Dependency secondProvider;
  private final Dependency thirdProvider;
  private final Dependency fourthProvider;
  private final Dependency fifthProvider;
  private final Dependency executorProvider;
  private final Dependency sixthProvider;
  private final Dependency eighthProvider;
  private final Dependency seventhProvider;

  public ServiceBundle(Dependency firstProvider, Dependency secondProvider, Dependency thirdProvider, Dependency fourthProvider, Dependency fifthProvider, Dependency executorProvider, Dependency sixthProvider, Dependency seventhProvider, Dependency eighthProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.fourthProvider = fourthProvider;
    this.fifthProvider = fifthProvider;
    this.executorProvider = executorProvider;
    this.sixthProvider = sixthProvider;
    this.seventhProvider = seventhProvider;
    this.eighthProvider = eighthProvider;
  }

  @Override
  public final Object get() {
    Client client = (Client) firstProvider.get();
    // The second and eighth dependencies are not asked through get; they are cast to ContextHolder
    // and ConfigHolder and read directly.
    Context context = ((ContextHolder) secondProvider).getContext();
    Settings settings = (Settings) thirdProvider.get();
    Store store = (Store) fourthProvider.get();
    // The scope is checked after the first four dependencies are fetched and before the executor,
    // logger and timer are.
    AppScope appScope = AppScopes.scope;
    Validators.checkNotNull(appScope);
    // Arguments follow ServiceImpl's parameter order; seventhProvider supplies the Timer and
    // eighthProvider the config, matching the field names rather than their declaration order.
    return new ServiceImpl(client, context, settings, store, appScope, (ScheduledExecutorService) executorProvider.get(), (EventLogger) sixthProvider.get(), (Timer) seventhProvider.get(), ((ConfigHolder) eighthProvider).getConfig());
  }
}
