/*
 * Stops one piece of work through the work manager's processor. It uses stopForegroundWork when
 * interrupt was requested and stopWork otherwise, then logs the work's id and the result at debug
 * level.
 */
package unnamed;

public class StopWorkRunnable implements Runnable {
  /**
   * Log tag built with the shared prefix and used for the debug line in run.
   */
  private static final String TAG = Logging.tagWithPrefix("StopWorkRunnable");

  private final WorkManagerImpl workManager;

  private final WorkSpecId workSpecId;

  private final boolean interruptWork;

  public StopWorkRunnable(
      WorkManagerImpl workManager,
      WorkSpecId workSpecId,
      boolean interrupt) {
    this.workManager = workManager;
    this.workSpecId = workSpecId;
    this.interruptWork = interrupt;
  }

  @Override
  public void run() {
    boolean isStopped = interruptWork
        ? workManager.getProcessor().stopForegroundWork(workSpecId)
        : workManager.getProcessor().stopWork(workSpecId);

    Logging.get()
        .debug(TAG, "StopWorkRunnable for "
            + workSpecId.getWorkSpec().getId()
            + "; Processor.stopWork = "
            + isStopped);
  }
}
