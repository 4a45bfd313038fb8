/*
 * Signal task that calls a reflected static method with four inputs and stores the first two longs
 * of its result on the shared signal.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class SetTimestampsTask extends ReflectiveSignalTask {
    private final TimestampInputs params;

    public SetTimestampsTask(SignalEnvironment environment, String ignoredKey, String ignoredName, SignalRecord record, int index, int ignoredCode, TimestampInputs inputs) {
        // The two string literals and 85 go to the base class; the key, name and code parameters
        // of this constructor are not forwarded.
        super(environment, "8UC+BMIoCN+KAKrN9TZmuJsGMmo3RUHS+FjVMSp9QfgjxjGZ10kqO/oSdOn5Rw29", "L3kn/AgbpZo67rOPPyFD0YaeqBdfOWuRWDM5lgBYp0M=", record, index, 85);
        this.params = inputs;
    }

    @Override
    protected final void run() throws IllegalAccessException, InvocationTargetException {
        // The null receiver means a static method; the result must be a long[] of at least two
        // elements, or the cast or indexing throws.
        long[] timestamps = (long[]) method.invoke(null, this.params.getFirstInput(), this.params.getSecondInput(), this.params.getThirdInput(), this.params.getFourthInput());
        // Both timestamps are written under the signal's lock, so a reader that takes the same
        // lock sees them as a pair.
        synchronized (signal) {
            signal.setFirstTimestamp(timestamps[0]);
            signal.setSecondTimestamp(timestamps[1]);
        }
    }
}
