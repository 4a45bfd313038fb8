/*
 * Fluent builder for a ProtoMessage that starts from its default instance. Each setter calls
 * copyOnWrite before changing this.instance and then returns the builder for chaining. Mode and
 * option go through static helpers on ProtoMessage, while location is assigned directly.
 */
package unnamed;

public final class ProtoMessageBuilder extends MessageBuilder2 implements ReadableMessage {
    private ProtoMessageBuilder() {
        super(ProtoMessage.DEFAULT_INSTANCE);
    }

    public final ProtoMessageBuilder setMode(int mode) {
        copyOnWrite();
        // Stores the given mode
        ProtoMessage.access$3200((ProtoMessage) this.instance, mode);
        return this;
    }

    public final ProtoMessageBuilder setLocation(Location location) {
        copyOnWrite();
        ((ProtoMessage) this.instance).location = location;
        return this;
    }

    public final ProtoMessageBuilder setOption(Option option) {
        copyOnWrite();
        ProtoMessage.access$3300((ProtoMessage) this.instance, option);
        return this;
    }

    ProtoMessageBuilder(AccessMarker marker) {
        super(ProtoMessage.DEFAULT_INSTANCE);
    }
}
