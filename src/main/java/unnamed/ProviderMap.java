package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map of {@link Dependency} providers; {@link #get()} returns an unmodifiable map of the values
 * they provide.
 */
public final class ProviderMap extends MapProviderBase {
    private static final Dependency EMPTY_PROVIDER = InstanceProviders.of(Collections.EMPTY_MAP);

    @Override
    public final Map get() {
        // Every call asks each provider again and builds a new map, returned read-only.
        Map builder = MapSizing.newMap(contributingMap().size());
        for (Map.Entry entry : (Set<Map.Entry>) contributingMap().entrySet()) {
            builder.put(entry.getKey(), ((Dependency) entry.getValue()).get());
        }
        return Collections.unmodifiableMap(builder);
    }

    ProviderMap(Map map, ProviderMapMarker options) {
        super(map);
    }

    public static ProviderMapBuilder builder(int size) {
        return new ProviderMapBuilder(size, null);
    }
}
