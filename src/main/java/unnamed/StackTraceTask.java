/*
 * Task that hands a stack trace array to a reflected static method, parses the returned string and
 * publishes data and a status to a shared holder. The constructor passes two fixed strings, the
 * listener, the result and the value 45 to BaseTask.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class StackTraceTask extends BaseTask {
  private final StackTraceElement[] stackTraces;

  public StackTraceTask(
      TaskContext taskContext,
      String tag,
      String name,
      TaskListener listener,
      int result,
      int id,
      StackTraceElement[] stackTraces) {
    super(
        taskContext,
        "fxU2A2MjpZ4aJWGzXeMNURilSCaKosw3oXImrqnhSVmXB+tMi32JakdNlHCV3t0c",
        "+EF+l1eHEjuR445L5ETgD58eDQCcfhCypNm97kN1L/4=",
        listener,
        result,
        45);
    this.stackTraces = stackTraces;
  }

  @Override
  protected final void execute() throws IllegalAccessException, InvocationTargetException {
    // With a null array nothing is invoked and the holder is left unchanged.
    if (this.stackTraces != null) {
      // The receiver is null, so the reflected method must be static. The array is wrapped so it
      // is passed as one argument rather than spread as varargs.
      String pendingAuth =
          (String) this.method.invoke((Object) null, new Object[] {this.stackTraces});
      ParsedResult parsedResult = new ParsedResult(pendingAuth);
      // Data and status are set under the holder's lock so readers see them together.
      synchronized (this.holder) {
        this.holder.setData(parsedResult.data);
        // Status 1 means valid and enabled, 2 means valid but not enabled, and 3 means the parse
        // was invalid.
        if (parsedResult.valid) {
          this.holder.setStatus(!parsedResult.enabled ? 2 : 1);
        } else {
          this.holder.setStatus(3);
        }
      }
    }
  }
}
