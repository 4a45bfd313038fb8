/*
 * Stateless tag whose private constructor leaves INSTANCE as the only instance.
 */
package unnamed;

public final class SharedInstance implements InstanceTag {
    public static final SharedInstance INSTANCE = new SharedInstance();

    private SharedInstance() {
    }
}
