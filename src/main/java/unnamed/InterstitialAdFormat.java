/*
 * Singleton provider, obtained through create(), whose format is always the string "interstitial".
 */
package unnamed;

/**
 * Provides the "interstitial" ad format.
 */
public final class InterstitialAdFormat implements FormatProvider {
  public static InterstitialAdFormat create() {
    return InterstitialAdFormatHolder.instance();
  }

  @Override
  public final Object getFormat() {
    return "interstitial";
  }
}
