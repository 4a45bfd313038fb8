/*
 * Holds one ResultDelegate in a public final field set at construction.
 */
package unnamed;

public final class ResultHolder {
    public final ResultDelegate delegate;

    public ResultHolder(ResultDelegate delegate) {
        this.delegate = delegate;
    }
}
