/*
 * Protobuf-lite message with two int fields and a string field, whose behaviour the
 * GeneratedMessageLite runtime reaches through dynamicMethod; zzb is the shared default instance,
 * registered once when the class loads.
 */
package unnamed;

public final class ProtoMessage2 extends GeneratedMessageLite implements MessageOrBuilder {
    static final ProtoMessage2 zzb = new ProtoMessage2();
    private int zzd;
    private int zze;
    private String zzf = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage2.class, zzb);
    }

    private ProtoMessage2() {
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Shifting by one maps codes 1 to 6 onto cases 0 to 5; any other code returns null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return GeneratedMessageLite.newMessageInfo(zzb, "", new Object[]{"", "", FieldVerifier.INSTANCE, ""});
            case 3:
                return new ProtoMessage2();
            case 4:
                return new MessageBuilder(null);
            case 5:
                return zzb;
        }
        return null;
    }
}
