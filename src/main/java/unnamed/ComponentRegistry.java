/*
 * Builds component specs that publish a name and value pair, where the value is either fixed or
 * computed from a Context.
 */
package unnamed;

import android.content.Context;

public class ComponentRegistry {
    public static ComponentSpec<?> createSimpleComponent(String name, String value) {
        return ComponentSpec.ofValue(StringPair.of(name, value), StringPair.class);
    }

    public static ComponentSpec<?> createContextComponent(String name, ValueFactory<Context> factory) {
        // The spec declares Context as a required dependency, and calls the factory with the
        // container's Context when the component is built.
        return ComponentSpec.builder(StringPair.class).addDependency(ComponentDependency.required(Context.class)).factory(componentContainer -> StringPair.of(name, factory.create(componentContainer.get(Context.class)))).build();
    }

    public interface ValueFactory<T> {
        String create(T input);
    }
}
