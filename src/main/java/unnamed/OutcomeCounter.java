/*
 * Counts successes and failures in two AtomicIntegers, so increments from concurrent threads are
 * not lost; resetFailures zeroes only the failure count.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class OutcomeCounter {
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    public void recordFailure() {
        this.failures.getAndIncrement();
    }

    public void recordSuccess() {
        this.successes.getAndIncrement();
    }

    public void resetFailures() {
        this.failures.set(0);
    }
}
