package unnamed;

/**
 * Every setter calls copyOnWrite before writing into instance, which starts as
 * ConfigMessage.DEFAULT_INSTANCE.
 */
public final class ConfigBuilder extends MessageBuilder implements ProtoMessageView {
    private ConfigBuilder() {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }

    public final ConfigBuilder setKey(Bounds key) {
        this.copyOnWrite();
        ((ConfigMessage)this.instance).key = key;
        return this;
    }

    // The argument is ignored; the type is always set to 4.
    public final ConfigBuilder setType(int type) {
        this.copyOnWrite();
        ConfigMessage.setTypeValue((ConfigMessage)this.instance, 4);
        return this;
    }

    // The argument is ignored; the status is always set to 5.
    public final ConfigBuilder setStatus(int status) {
        this.copyOnWrite();
        ConfigMessage.setStatusValue((ConfigMessage)this.instance, 5);
        return this;
    }

    ConfigBuilder(ConfigBuilderMarker marker) {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }
}
