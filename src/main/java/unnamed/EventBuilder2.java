/*
 * Builder for ClientStats messages that starts from ClientStats.DEFAULT_INSTANCE. Each setter
 * calls copyOnWrite, writes one field on instance through a ClientStats access method and returns
 * this so calls can be chained.
 */
package unnamed;

public final class EventBuilder2 extends MessageBuilder2 implements
        LiteMessage2 {
    private EventBuilder2() {
        super(ClientStats.DEFAULT_INSTANCE);
    }

    public final EventBuilder2 setLabel(String value) {
        // copyOnWrite runs before every write so the change goes to the builder's own message and
        // not to the shared default it started from.
        copyOnWrite();
        ClientStats.access$3400((ClientStats) instance, value);
        return this;
    }

    public final EventBuilder2 setStartTime(long value) {
        copyOnWrite();
        ClientStats.access$3600((ClientStats) instance, value);
        return this;
    }

    public final EventBuilder2 setEndTime(long value) {
        copyOnWrite();
        ClientStats.access$3500((ClientStats) instance, value);
        return this;
    }

    public final EventBuilder2 setDuration(long value) {
        copyOnWrite();
        ClientStats.access$3300((ClientStats) instance, value);
        return this;
    }

    public final EventBuilder2 setSource(String value) {
        copyOnWrite();
        ClientStats.access$3200((ClientStats) instance, value);
        return this;
    }

    /**
     * Starts from the same default as the private constructor.
     */
    EventBuilder2(EventBuilderToken token) {
        super(ClientStats.DEFAULT_INSTANCE);
    }
}
