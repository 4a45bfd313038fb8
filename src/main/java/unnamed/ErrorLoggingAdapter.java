/*
 * Ignores its argument, logs "Error calling adapter: " plus the stored message (printed as "null"
 * if absent) and returns null.
 */
package unnamed;

/** Logs an adapter failure and returns null. */
public final class ErrorLoggingAdapter implements ValueFunction {
  public final String message;

  public ErrorLoggingAdapter(String message) {
    this.message = message;
  }

  @Override
  public final Object apply(Object th) {
    AdLog.error("Error calling adapter: ".concat(String.valueOf(message)));
    return null;
  }
}
