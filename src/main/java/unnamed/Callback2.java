package unnamed;

import io.reactivex.observers.DisposableObserver;

/**
 * An Rx observer that hands each value to onSuccess and lets go of its subscription when the
 * stream completes, or when its owner calls onComplete to stop listening.
 */
public abstract class Callback2<T> extends DisposableObserver<T> {

    public abstract void onSuccess(T result);

    @Override
    public void onNext(T result) {
        onSuccess(result);
    }

    @Override
    public void onComplete() {
        dispose();
    }
}
