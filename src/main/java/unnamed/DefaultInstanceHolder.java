/*
 * Provides one shared InstanceContract instance; the private constructor keeps it unique.
 */
package unnamed;

public final class DefaultInstanceHolder implements InstanceContract {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();

    private DefaultInstanceHolder() {
    }
}
