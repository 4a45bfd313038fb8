/*
 * Lite protocol-buffer style message holding a score, name, description, item list, boolean flag
 * and a kind code. A shared default instance is registered when the class loads. The generic
 * dynamicMethod switch gives the base class construction, a builder, the schema and the default.
 */
package unnamed;

import java.util.List;

public final class SignalsMessage extends LiteMessage implements LiteMessageOrBuilder {
  static final SignalsMessage defaultInstance = new SignalsMessage();

  // Field names are read reflectively by the message schema
  private int zzd;
  /**
   * zzd is a presence bit mask: hasHint tests 0x4, hasExtra tests 0x8 and hasLimit tests 0x10.
   */
  private int zze;
  private double zzj;
  private LiteList zzf = LiteMessage.emptyList();
  private String zzg = "";
  private String zzh = "";
  private boolean zzi;

  static {
    LiteMessage.registerDefaultInstance(SignalsMessage.class, defaultInstance);
  }

  private SignalsMessage() {}

  public final double getScore() {
    return zzj;
  }

  public final String getName() {
    return zzg;
  }

  public final String getDescription() {
    return zzh;
  }

  public final List getItemsList() {
    return zzf;
  }

  public final boolean getFlag() {
    return zzi;
  }

  public final boolean hasExtra() {
    return (zzd & 0x00000008) != 0;
  }

  public final boolean hasLimit() {
    return (zzd & 0x00000010) != 0;
  }

  public final boolean hasHint() {
    return (zzd & 0x00000004) != 0;
  }

  public final int getKindValue() {
    // A mapped value of 0 becomes 1, so this never returns 0; for example 0 gives 1 and 3 gives 3.
    int value = SignalKinds.toNumber(zze);
    return (value == 0) ? 1 : value;
  }

  @Override
  protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // Subtracting 1 maps operation codes 1 to 6 onto cases 0 to 5, and any other code returns
    // null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return LiteMessage.newMessageInfo(defaultInstance, "", new Object[] {"", "", SignalKindVerifier.INSTANCE, "", SignalsMessage.class, "", "", "", ""});
      case 3:
        return new SignalsMessage();
      case 4:
        return new SignalsMessageBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
