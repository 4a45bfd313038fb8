/*
 * Supplies a DisplayMetricsConfig on demand: get() reads DisplayMetrics from the injected ct6
 * provider on each call and passes them, with the module, to provideDisplayMetrics.
 */
package unnamed;

import android.util.DisplayMetrics;

public final class DisplayMetricsProvider implements ct6 {
    private final ct6<DisplayMetrics> metricsProvider;
    private final DisplayModule module;

    public DisplayMetricsProvider(DisplayModule displayModule, ct6<DisplayMetrics> provider) {
        this.module = displayModule;
        this.metricsProvider = provider;
    }

    public static DisplayMetricsProvider create(DisplayModule displayModule, ct6<DisplayMetrics> provider) {
        return new DisplayMetricsProvider(displayModule, provider);
    }

    public static DisplayMetricsConfig provideDisplayMetrics(DisplayModule displayModule, DisplayMetrics displayMetrics) {
        // The module's result is passed to gm6.c together with a message about the non-nullable
        // @Provides method.
        return gm6.c(displayModule.provideDisplayMetrics(displayMetrics), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DisplayMetricsConfig get() {
        return provideDisplayMetrics(this.module, this.metricsProvider.get());
    }
}
