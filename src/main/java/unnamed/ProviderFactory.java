/*
 * create() returns a new ProvidedComponent on every call.
 */
package unnamed;

public final class ProviderFactory implements Provider {
    public static ProvidedComponent create() {
        return new ProvidedComponent();
    }
}
