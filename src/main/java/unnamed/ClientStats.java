/*
 * Message type holding a name, a version and three long millisecond values, with one presence bit
 * per field in bitField0_. The shared default instance does the work: newBuilder asks it for a
 * builder, and parseFrom decodes bytes against it. The static setters take the message to change,
 * write a field and set its bit.
 */
package unnamed;

public final class ClientStats extends GeneratedMessage implements MessageLite {
    /**
     * Registered with GeneratedMessage in the static block, and returned by getDefaultInstance and
     * dynamicMethod. Its strings are empty and its numbers are zero.
     */
    static final ClientStats DEFAULT_INSTANCE = new ClientStats();

    /**
     * Presence bits are 1 for name, 2 for version, 4 for elapsed, 8 for timestamp and 0x10 for
     * deadline. The setters only OR bits in, so nothing here clears one.
     */
    int bitField0_;

    String name_;

    long elapsedMillis_;

    String version_;

    long timestampMillis_;

    long deadlineMillis_;

    static {
        GeneratedMessage.registerDefaultInstance(ClientStats.class, DEFAULT_INSTANCE);
    }

    private ClientStats() {
        name_ = "";
        version_ = "";
    }

    public static ClientStatsBuilder newBuilder() {
        return (ClientStatsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ClientStats getDefaultInstance() {
        return ClientStats.DEFAULT_INSTANCE;
    }

    public static ClientStats parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ClientStats) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ClientStats parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (ClientStats) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    static void setName(ClientStats message, String value) {
        // Null check
        value.getClass();
        // The bit is set only after the null check passes, so a null value throws and leaves the
        // message unchanged.
        message.bitField0_ |= 1;
        message.name_ = value;
    }

    static void setDeadlineMillis(ClientStats message, long value) {
        message.bitField0_ |= 0x10;
        message.deadlineMillis_ = value;
    }

    static void setVersion(ClientStats message, String value) {
        // Null check
        value.getClass();
        message.bitField0_ |= 2;
        message.version_ = value;
    }

    static void setElapsedMillis(ClientStats message, long value) {
        message.bitField0_ |= 4;
        message.elapsedMillis_ = value;
    }

    static void setTimestampMillis(ClientStats message, long value) {
        message.bitField0_ |= 8;
        message.timestampMillis_ = value;
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // Dispatches on method minus one. Code 1 gives the byte 1, 3 the message info, 4 a new
        // empty message, 5 a new builder and 6 the default instance; 2 and every other code return
        // null.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] objects = new Object[]{"", "", "", "", "", ""};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new ClientStats();
            }
            case 4: {
                return new ClientStatsBuilder(null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }

    public final long getTimestampMillis() {
        return timestampMillis_;
    }

    public final long getElapsedMillis() {
        return elapsedMillis_;
    }

    public final long getDeadlineMillis() {
        return deadlineMillis_;
    }

    public final String getVersion() {
        return version_;
    }

    public final String getName() {
        return name_;
    }
}
