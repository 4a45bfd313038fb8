/*
 * Wraps a fixed Result and passes that same Result to the sink each time apply runs.
 */
package unnamed;

public final class ActionApplier implements ResultAction {
    public final Result delegate;

    public ActionApplier(Result delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public final void apply(ResultSink it) {
        it.accept(this.delegate);
    }
}
