/*
 * Builds an EventMessage starting from its default instance. Each setter first calls copyOnWrite
 * unless the held instance is already mutable, so writes never touch the shared default, and each
 * returns this so calls can be chained.
 */
package unnamed;

public final class MessageBuilder extends ProtoBuilder implements ProtoOrBuilder {
  private MessageBuilder() {
    super(EventMessage.DEFAULT_INSTANCE);
  }

  public final MessageBuilder setCode(int value) {
    if (!((ProtoBuilder) this).instance.isMutable()) {
      copyOnWrite();
    }
    ((EventMessage) ((ProtoBuilder) this).instance).code = value;
    return this;
  }

  public final MessageBuilder setTimestamp(long value) {
    if (!((ProtoBuilder) this).instance.isMutable()) {
      copyOnWrite();
    }
    ((EventMessage) ((ProtoBuilder) this).instance).timestamp = value;
    return this;
  }

  MessageBuilder(BuilderMarker marker) {
    super(EventMessage.DEFAULT_INSTANCE);
  }
}
