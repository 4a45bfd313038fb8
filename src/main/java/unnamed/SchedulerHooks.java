package unnamed;

import java.util.concurrent.Callable;

/**
 * Utility methods to call the plugin handlers.
 *
 */
public final class SchedulerHooks {

    private static volatile ThrowingFunction<TaskScheduler, TaskScheduler> onHandler;

    private static volatile ThrowingFunction<Callable<TaskScheduler>, TaskScheduler> initHandler;

    /**
     * The method declares no checked exceptions, so whatever propagate returns must be unchecked.
     * Checked failures of f reach callers in that form.
     */
    static <T, R> R applyUnchecked(ThrowingFunction<T, R> f,
                                   T value) {
        try {
            return f.apply(value);
        } catch (Throwable ex) {
            throw UncheckedErrors.propagate(ex);
        }
    }

    static TaskScheduler applyCallable(ThrowingFunction<Callable<TaskScheduler>, TaskScheduler> f,
                            Callable<TaskScheduler> value) {
        TaskScheduler scheduler = applyUnchecked(f, value);
        // A handler that returns null is rejected rather than handed on.
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static TaskScheduler callUnchecked(Callable<TaskScheduler> c) {
        try {
            TaskScheduler scheduler = c.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable t) {
            throw UncheckedErrors.propagate(t);
        }
    }

    /**
     * Returns the scheduler produced by {@link SchedulerHooks#initHandler}, or by
     * {@code defaultScheduler} itself when no handler is set.
     *
     * @param defaultScheduler   a {@link Callable} that provides the scheduler
     * @return a scheduler instance
     * @throws NullPointerException if {@code defaultScheduler} is null or yields null
     * @see #initHandler
     */
    public static TaskScheduler initScheduler(Callable<TaskScheduler> defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once, so a handler cleared by another thread between check
        // and call cannot cause a call on null.
        ThrowingFunction<Callable<TaskScheduler>, TaskScheduler> f = initHandler;
        if (f == null) {
            return callUnchecked(defaultScheduler);
        }
        // The handler receives the Callable itself, so the default scheduler is built only if the
        // handler calls it.
        return applyCallable(f, defaultScheduler);
    }

    /**
     * Calls the associated hook function.
     *
     * @param actualScheduler   the hook's input value
     * @return the value returned by the hook
     * @throws NullPointerException if {@code actualScheduler} is null
     * @see #onHandler
     */
    public static TaskScheduler onScheduler(TaskScheduler actualScheduler) {
        if (actualScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        ThrowingFunction<TaskScheduler, TaskScheduler> f = onHandler;
        if (f == null) {
            return actualScheduler;
        }
        return applyUnchecked(f, actualScheduler);
    }
}
