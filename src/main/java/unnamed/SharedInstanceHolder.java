/*
 * Provides one shared SharedContract instance; the private constructor keeps it unique.
 */
package unnamed;

public final class SharedInstanceHolder implements SharedContract {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();

    private SharedInstanceHolder() {
    }
}
