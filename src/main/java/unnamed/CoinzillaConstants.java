package unnamed;

/**
 * The app's placement at the Coinzilla ad network.
 */
public final class CoinzillaConstants {
    public static final String ZONE_ID = "demozone";

    private CoinzillaConstants() {
    }
}
