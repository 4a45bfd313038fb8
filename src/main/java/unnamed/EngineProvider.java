/*
 * Builds a new Engine on every zzb call from a Context and EngineSettings taken from its two
 * dependencies.
 */
package unnamed;

import android.content.Context;

public final class EngineProvider implements usg {
    private final Dependency contextProvider;
    private final Dependency settingsProvider;

    public EngineProvider(Dependency contextProvider, Dependency settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object zzb() {
        // The casts require ContextDependency and SettingsDependency instances; any other type
        // throws ClassCastException here.
        Context context = ((ContextDependency) this.contextProvider).getContext();
        EngineSettings settings = ((SettingsDependency) this.settingsProvider).zzb();
        return new Engine(context, settings);
    }
}
