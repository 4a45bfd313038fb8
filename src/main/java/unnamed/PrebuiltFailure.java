/*
 * Provides a reusable exception, normally one shared instance with an empty stack trace, so
 * throwing it captures no stack.
 */
package unnamed;

public final class PrebuiltFailure extends ReusableException {

    private static final PrebuiltFailure instance = new PrebuiltFailure();

    static {
        instance.setStackTrace(EMPTY_STACK_TRACE);
    }

    private PrebuiltFailure() {
    }

    // Shared trace-less instance unless stack traces are wanted
    public static PrebuiltFailure getInstance() {
        // When the flag is set, each call returns a fresh instance with its own trace.
        return ReusableException.captureStackTraces ? new PrebuiltFailure() : instance;
    }

}
