/*
 * A fluent builder that collects a request module and a config module, then builds a
 * ModuleComponentImpl from them, the parent component, and new LocalModule and SupportModule
 * instances.
 */
package unnamed;

final class ComponentBuilder implements ModuleComponentBuilder {
    private final ParentComponent parentComponent;
    private RequestModule requestModule;
    private ConfigModule configModule;

    /**
     * The marker argument is not used.
     */
    ComponentBuilder(ParentComponent object, ComponentBuilderMarker unused) {
        parentComponent = object;
    }

    @Override
    public final ModuleComponentBuilder setRequestModule(RequestModule object) {
        requestModule = object;
        return this;
    }

    @Override
    public final ModuleComponentBuilder setConfigModule(ConfigModule object) {
        configModule = object;
        return this;
    }

    @Override
    public final ModuleComponent build() {
        // Each required module goes through Validators.checkRequirement before the component is
        // made.
        Validators.checkRequirement(configModule, ConfigModule.class);
        Validators.checkRequirement(requestModule, RequestModule.class);
        return new ModuleComponentImpl(parentComponent, requestModule, new LocalModule(), new SupportModule(), configModule, null, null, null);
    }
}
