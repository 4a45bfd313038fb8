/*
 * SourceStatus placeholder whose every method throws NullPointerException, so any query fails at
 * once instead of returning a value.
 */
package unnamed;

final class UnavailableSource implements SourceStatus {
    @Override
    public final boolean isEnabled() {
        throw new NullPointerException();
    }

    @Override
    public final int getState() {
        throw new NullPointerException();
    }

    @Override
    public final RequestInfo getRequestInfo() {
        throw new NullPointerException();
    }
}
