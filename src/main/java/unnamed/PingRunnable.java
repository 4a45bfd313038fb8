/*
 * Stateless singleton: the private constructor leaves INSTANCE as the only object, and run writes
 * one fixed info line.
 */
package unnamed;

/**
 * Logs that the ping succeeded.
 */
public final class PingRunnable implements Runnable {

    public static final PingRunnable INSTANCE = new PingRunnable();

    private PingRunnable() {}

    @Override
    public final void run() {
        Log.info("Pinged SB successfully.");
    }
}
