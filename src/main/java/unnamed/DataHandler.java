/*
 * Holds two sources and accepts values by casting each one to Payload, so any other type throws
 * ClassCastException.
 */
package unnamed;

public final class DataHandler implements ObjectHandler {

    public final Source firstSource;
    public final SecondarySource secondSource;

    public DataHandler(Source firstSource, SecondarySource secondSource, int index) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
    }

    @Override
    public final void accept(Object value) {

        Payload payload = (Payload) value;

    }

}
