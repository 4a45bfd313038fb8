/*
 * Hands every caller the same SharedDefaults, created when the class is initialized.
 */
package unnamed;

final class SingletonProvider {
    private static final SharedDefaults INSTANCE = new SharedDefaults();

    static SharedDefaults getInstance() {
        return INSTANCE;
    }
}
