package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** A {@link View.OnTouchListener} that forwards touch events to the given {@link TouchHandler}. */
public final class TouchListenerAdapter implements View.OnTouchListener {
  public final TouchHandler touchHandler;

  public TouchListenerAdapter(TouchHandler touchHandler) {
    this.touchHandler = touchHandler;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    touchHandler.handleTouch(view, event);
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
