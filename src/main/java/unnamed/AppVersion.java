/*
 * Exposes one public constant version string for other code to read.
 */
package unnamed;

public final class AppVersion {

  public static final String VERSION = "6.0.1";
}
