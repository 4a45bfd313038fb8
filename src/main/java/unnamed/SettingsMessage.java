/*
 * Lite generated message type whose single DEFAULT_INSTANCE is registered in the static block;
 * that instance is the source of builders and the answer to runtime queries.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessage implements MessageLite {
    static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    int zzd;
    long zzf;
    boolean zzg;
    private int zzh;
    String zze = "";
    private String zzi = "";
    private String zzj = "";

    static {
        GeneratedMessage.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    private SettingsMessage() {
    }

    public static SettingsMessageBuilder newBuilder() {
        return (SettingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Each setter ORs its own bit into zzd before storing the value: 1 for zze, 2 for zzf and 4
     * for zzg, so setting all three gives 7.
     */
    static void access$3200(SettingsMessage message, String zze) {
        message.zzd |= 1;
        message.zze = zze;
    }

    static void access$3300(SettingsMessage message, long zzf) {
        message.zzd |= 2;
        message.zzf = zzf;
    }

    static void access$3400(SettingsMessage message, boolean zzg) {
        message.zzd |= 4;
        message.zzg = zzg;
    }

    // answers the message runtime by operation index
    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // The index is shifted down by one: 1 gives the byte 1, 3 the message info built from
        // DEFAULT_INSTANCE, 4 a fresh instance, 5 a new builder, 6 DEFAULT_INSTANCE, and 2 or any
        // other value gives null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", FieldVerifier.INSTANCE, "", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
