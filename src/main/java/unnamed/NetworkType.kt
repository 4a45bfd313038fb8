package unnamed

/**
 * Constants are declared in a fixed order. Any stored ordinal depends on that order.
 */
public enum class NetworkType {
  // @formatter:off
  /** This job does not need any specific type of network. */
  NOT_REQUIRED,

  /** This job needs any network type. */
  CONNECTED,

  /** This job needs an unmetered network. */
  UNMETERED,

  /** This job needs a non-roaming network. */
  NOT_ROAMING,

  /** This job needs a metered network. */
  METERED,

  /** This job needs a temporarily unmetered network. */
  TEMPORARILY_UNMETERED
  // @formatter:on
}
