/*
 * Carries a type and a payload to a MessageSender, and lets another thread block until the message
 * is marked done. Setters work only before send, send works once, and waitUntilProcessed needs a
 * sent message. markCompleted records the outcome and wakes waiters on the same monitor.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

/**
 * A message that is handed to a sender and can be waited on until it has been processed.
 */
public final class PlayerMessage {

  private final int index;
  private final Timeline timeline;
  private final MessageSender sender;
  private final Clock clock;

  private int type;

  private Object payload;

  private final Looper looper;

  private boolean processed;

  private final MessageTarget target;

  private boolean success;

  private boolean sent;

  public PlayerMessage(
      MessageSender sender,
      MessageTarget target,
      Timeline timeline,
      int index,
      Clock clock,
      Looper looper) {
    this.sender = sender;
    this.target = target;
    this.timeline = timeline;
    this.looper = looper;
    this.clock = clock;
    this.index = index;
  }

  public int getType() {
    return type;
  }

  public Looper getLooper() {
    return looper;
  }

  public MessageTarget getTarget() {
    return target;
  }

  public PlayerMessage send() {
    // These checkState guards make the message single-use: a second send, or setting the type or
    // payload after sending, fails the assertion.
    Assertions.checkState(!sent);
    sent = true;
    sender.sendMessage(this);
    return this;
  }

  public PlayerMessage setPayload(Object payload) {
    Assertions.checkState(!sent);
    this.payload = payload;
    return this;
  }

  public PlayerMessage setType(int type) {
    Assertions.checkState(!sent);
    this.type = type;
    return this;
  }

  public synchronized boolean isCanceled() {
    return false;
  }

  public Object getPayload() {
    return payload;
  }

  public synchronized boolean waitUntilProcessed(long timeoutMs)
      throws InterruptedException, TimeoutException {
    Assertions.checkState(sent);
    Assertions.checkState(looper.getThread() != Thread.currentThread());
    long deadline = SystemClock.elapsedRealtime() + timeoutMs;
    // wait can return early, so the remaining time is recomputed from the deadline on each pass:
    // with 1000 ms and a wake at 300 ms, it waits 700 more. A zero or negative timeout throws at
    // once unless the message is already processed.
    while (!processed) {
      if (timeoutMs > 0) {
        this.wait(timeoutMs);
      } else {
        throw new TimeoutException("Message delivery timed out.");
      }
      timeoutMs = deadline - SystemClock.elapsedRealtime();
    }
    return success;
  }

  public synchronized void markCompleted(boolean success) {
    // The OR keeps success true once any completion has reported it. notifyAll then wakes every
    // waiter.
    this.success = success | this.success;
    processed = true;
    this.notifyAll();
  }
}
