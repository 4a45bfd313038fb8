package unnamed;

import java.util.Set;

/**
 * A {@link Listener} implementation that forwards all method calls to a set of {@link Listener}s.
 */
public final class ListenerBroadcaster extends BroadcasterBase implements Listener {

  /**
   * Creates a new instance to forward event calls to all registered listeners.
   *
   * @param listeners The listeners to forward calls to.
   */
  public ListenerBroadcaster(Set<Listener> listeners) {
    super(listeners);
  }

  @Override
  public synchronized void onSequence(int sequence) {
    dispatch(new SequenceEvent(sequence));
  }

  @Override
  public synchronized void onStart() {
    dispatch(listener -> ((Listener) listener).onStart());
  }

  @Override
  public synchronized void onPause() {
    dispatch(listener -> ((Listener) listener).onPause());
  }

  @Override
  public synchronized void onResume() {
    dispatch(listener -> ((Listener) listener).onResume());
  }

  @Override
  public synchronized void onStop() {
    dispatch(listener -> ((Listener) listener).onStop());
  }

  @Override
  public synchronized void onFinish() {
    dispatch(listener -> ((Listener) listener).onFinish());
  }
}
