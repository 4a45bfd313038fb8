/*
 * A callback with separate hooks for a subscription handle, each result of type T, completion and
 * errors.
 */
package unnamed;

public interface ResultCallback<T> {
    void onSubscribe(TaskHandle d);

    void onNext(T result);

    void onComplete();

    void onError(Throwable e);
}
