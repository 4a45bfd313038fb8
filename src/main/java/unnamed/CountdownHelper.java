/*
 * Wraps one Android CountDownTimer that calls a listener once its full length has elapsed;
 * cancelTimer stops it early.
 */
package unnamed;

import android.os.CountDownTimer;

public class CountdownHelper {

  private CountDownTimer timer;

  CountdownHelper() {
  }

  public void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      // Clearing the field makes a second cancelTimer call a no-op.
      timer = null;
    }
  }

  public interface OnFinishListener {
    void onTimeout();
  }

  public void startCountdown(OnFinishListener listener, long timerLength, long interval) {
    timer = new CountDownTimer(timerLength, interval) {
      @Override public void onTick(long millisUntilFinished) {
      }

      @Override public void onFinish() {
        listener.onTimeout();
      }
    }.start();
  }
}
