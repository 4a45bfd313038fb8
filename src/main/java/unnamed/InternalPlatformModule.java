/*
 * Native module registered as "internal.platform" with one function entry, getVersion. Its execute
 * ignores the context and arguments and returns Value.UNDEFINED.
 */
package unnamed;

import java.util.List;

public final class InternalPlatformModule extends NativeModule {
    public InternalPlatformModule() {
        super("internal.platform");
        this.functions.put("getVersion", new NativeFunction(this, "getVersion"));
    }

    @Override
    public final Value execute(ExecutionContext context, List arguments) {
        Value platformValue = Value.UNDEFINED;
        return platformValue;
    }
}
