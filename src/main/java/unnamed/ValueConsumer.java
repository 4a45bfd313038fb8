/*
 * Passes one fixed Result to each accepted target, which must be a ValueTarget.
 */
package unnamed;

public final class ValueConsumer implements ValueCallback {

    public final Result value;

    public ValueConsumer(Result value) {
        this.value = value;
    }

    @Override
    public final void accept(Object target) {
        ((ValueTarget) target).onValue(value);
    }

}
