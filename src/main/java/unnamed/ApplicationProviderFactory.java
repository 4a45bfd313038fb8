/*
 * Supplies an AppService by taking an Application from the injected provider and passing it to
 * AppModule.provideAppService, which rejects a null result.
 */
package unnamed;

import android.app.Application;

public final class ApplicationProviderFactory implements DependencyFactory<AppService> {
    private final AppModule module;
    private final DependencyProvider<Application> applicationProvider;

    @Override
    public AppService get() {
        // The Application is fetched from the provider on every get() call, not once at
        // construction.
        return provideApp(this.module, this.applicationProvider.get());
    }

    public ApplicationProviderFactory(AppModule module, DependencyProvider<Application> provider) {
        this.module = module;
        this.applicationProvider = provider;
    }

    public static ApplicationProviderFactory create(AppModule appModule, DependencyProvider<Application> provider) {
        return new ApplicationProviderFactory(appModule, provider);
    }

    public static AppService provideApp(AppModule appModule, Application application) {
        // A null from the module goes to ProvisionChecks.checkNotNull together with the @Provides
        // message.
        return ProvisionChecks.checkNotNull(appModule.provideAppService(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
