/*
 * Stateless Handler2 singleton that is reachable only through the shared instance field.
 */
package unnamed;

public final class DefaultInstance implements Handler2 {
    public static final DefaultInstance instance = new DefaultInstance();

    private DefaultInstance() {
    }
}
