/*
 * Protobuf-lite message with three int fields: limit, maxWallets and selectedIndex. The
 * package-level static setters store a value and mark it as present in bitField0_, and builders
 * start from the shared default instance.
 */
package unnamed;

public final class WalletSettings extends ProtoLiteMessage implements WalletSettingsOrBuilder {
  static final WalletSettings DEFAULT_INSTANCE = new WalletSettings();
  /**
   * Presence bits: 1 for limit, 2 for maxWallets, 4 for selectedIndex, so setting all three gives
   * 7.
   */
  int bitField0_;
  int limit;
  int maxWallets;
  int selectedIndex;

  static {
    ProtoLiteMessage.registerDefaultInstance(WalletSettings.class, DEFAULT_INSTANCE);
  }

  private WalletSettings() {
  }

  public static WalletSettingsBuilder newBuilder() {
    return (WalletSettingsBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  static void setLimit(WalletSettings message, int value) {
    message.bitField0_ |= 1;
    message.limit = value;
  }

  static void setMaxWallets(WalletSettings message, int value) {
    message.bitField0_ |= 2;
    message.maxWallets = value;
  }

  static void setSelectedIndex(WalletSettings message, int value) {
    message.bitField0_ |= 4;
    message.selectedIndex = value;
  }

  @Override
  protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // The requested operation arrives as a one-based ordinal
    switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 2: {
        Object[] objects = new Object[] {"", "", "", ""};
        return ProtoLiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new WalletSettings();
      }
      case 4: {
        return new WalletSettingsBuilder(null);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }
      default: {
        return null;
      }
    }
  }
}
