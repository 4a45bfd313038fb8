/*
 * Runs a named command: it looks the name up in a CommandScope and calls the value found there
 * only if it is a ScriptFunction.
 */
package unnamed;

import java.util.List;

public final class CommandRunner extends CommandHandler {
    @Override
    public final ScriptValue run(final String name, final CommandScope context, final List params) {
        // The null and empty checks come first, so has never receives them. A name the scope lacks
        // fails with an IllegalArgumentException.
        if (name == null || name.isEmpty() || !context.has(name)) {
            throw new IllegalArgumentException(String.format("Command not found: %s", name));
        } else {
            final ScriptValue def = context.get(name);
            // A name bound to a value that is not a function fails with a different message than a
            // missing name.
            if (!(def instanceof ScriptFunction)) {
                throw new IllegalArgumentException(String.format("Function %s is not defined", name));
            } else {
                // The function receives the same scope it was looked up in, along with the
                // unchanged params.
                return ((ScriptFunction) def).call(context, params);
            }
        }
    }
}
